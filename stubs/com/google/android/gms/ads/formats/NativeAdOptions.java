/**
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), written for this project: native ad
 * options.
 */
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {

    public static final class Builder {

        /**
         * No option setters, unlike the SDK's builder.
         */
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
