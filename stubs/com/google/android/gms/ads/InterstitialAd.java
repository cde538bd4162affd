/**
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), written for this project: a
 * full-screen ad that never fills, so isLoaded stays false.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        // Fails at once, where the SDK loads over the network and calls back later.
        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Nothing is loaded, so nothing shows.
     */
    public void show() {
    }
}
