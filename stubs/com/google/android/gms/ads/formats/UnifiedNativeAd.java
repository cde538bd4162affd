/**
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), written for this project: a loaded
 * native ad; none ever loads, so there are no instances.
 */
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    /**
     * Only two getters; the SDK's also gives body, call to action and more.
     */
    public abstract String getHeadline();

    public abstract NativeAd.Image getIcon();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
