package com.adivery.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Adivery ad SDK's banner view (com.adivery.sdk), which no registry here serves.
 * It makes no network call: loadAd() only shows a labelled placeholder where the banner would be.
 */
public class AdiveryBannerAdView extends TextView {

    public AdiveryBannerAdView(Context context) {
        this(context, null);
    }

    public AdiveryBannerAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdiveryBannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
    }

    public void loadAd() {
        setText("تبلیغ");
    }
}
