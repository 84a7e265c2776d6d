package com.google.android.gms.ads;

// Stand-in for AdMob's AdListener, because the Google Mobile Ads SDK is not served here. In this
// build no ad ever loads, so the only call a listener gets is onAdFailedToLoad.

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
