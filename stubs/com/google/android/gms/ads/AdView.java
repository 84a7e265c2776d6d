package com.google.android.gms.ads;

// Stand-in for AdMob's AdView banner, because the Google Mobile Ads SDK is not served here. Ads
// never load: loadAd reports onAdFailedToLoad (no fill) to the listener, posted on the view's
// handler as the SDK would. The empty view takes no room unless the layout gives it a fixed size.

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    /** AdRequest.ERROR_CODE_NO_FILL of the real SDK. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }
}
