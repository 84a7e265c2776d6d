package com.google.android.gms.ads;

// Stand-in for AdMob's AdRequest, because the Google Mobile Ads SDK is not served here. A request
// carries nothing: no ad is ever fetched, so test device ids change nothing.

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
