/**
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), written for this project: the view
 * a native ad is shown in, inflated from a layout. No ad fills, so it registers nothing.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public final class UnifiedNativeAdView extends FrameLayout {

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconView(View iconView) {
    }

    public void setHeadlineView(View headlineView) {
    }

    /**
     * Ignored; the SDK binds the ad's clicks and impressions to this view.
     */
    public void setNativeAd(UnifiedNativeAd nativeAd) {
    }
}
