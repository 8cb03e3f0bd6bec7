/*
 * Stand-in for the Audience Network ad SDK, an ad service that is not rebuilt and not served here:
 * only the members the app calls, no network.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * The banner's place: a grey strip of the ad size's height.
 */
public class AdView extends View implements Ad {

    private final int heightPx;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        heightPx = Math.round(adSize.heightDp * context.getResources().getDisplayMetrics().density);
        setBackgroundColor(Color.LTGRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), heightPx);
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
