/**
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), written for this project: a banner
 * size.
 */
package com.google.android.gms.ads;

public final class AdSize {

    /**
     * Holds no width or height, unlike the SDK's full-width, automatic-height size.
     */
    public static final AdSize SMART_BANNER = new AdSize();
}
