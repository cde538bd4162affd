/**
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), written for this project: an ad
 * request.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    /**
     * Reported for every request: there is never an ad to show.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
