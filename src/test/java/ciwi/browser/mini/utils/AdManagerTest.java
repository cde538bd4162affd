/*
 * Checks AdManager's interstitial spacing by counting its "ad size" log lines, one per try at the
 * slots, and by collecting each code the callback gets.
 */
package ciwi.browser.mini.utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import ciwi.browser.mini.AppTestBase;

import static org.junit.Assert.assertEquals;

public class AdManagerTest extends AppTestBase {

    // The gate answers at once that no ad showed (the ads never fill); no interstitial is
    // tried within 180 s of the last one, unless the caller resets the time
    @Test
    public void interstitialIntervalRule() {
        launch();
        AdManager ads = AdManager.getInstance();
        List<Integer> codes = new ArrayList<>();
        ads.showInterstitialAd(true, codes::add);
        assertEquals(1, tries());
        // An interstitial has just been closed.
        ads.interstitialAds.get(0).adListener.onAdClosed();
        // Within the wait, a false first argument makes no try, yet the callback still gets
        // CODE_AD_NOT_SHOWED.
        ads.showInterstitialAd(false, codes::add);
        assertEquals(1, tries());
        ads.showInterstitialAd(true, codes::add);
        assertEquals(2, tries());
        // 180 s after that close.
        ads.lastShowTime -= 180;
        ads.showInterstitialAd(false, codes::add);
        assertEquals(3, tries());
        assertEquals(List.of(AdManager.CODE_AD_NOT_SHOWED, AdManager.CODE_AD_CLOSED, AdManager.CODE_AD_NOT_SHOWED,
                AdManager.CODE_AD_NOT_SHOWED, AdManager.CODE_AD_NOT_SHOWED), codes);
    }

    /** Times AdManager went to its slots to show one ("ad size" is logged only then). */
    private static int tries() {
        return ShadowLog.getLogsForTag("ad size").size();
    }
}
