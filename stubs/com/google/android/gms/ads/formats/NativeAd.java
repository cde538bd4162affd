/**
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), written for this project: parts of
 * a native ad.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    /**
     * An image of a native ad, such as its icon.
     */
    public abstract static class Image {
        /**
         * Only getDrawable; the SDK's Image also has getUri and getScale.
         */
        public abstract Drawable getDrawable();
    }
}
