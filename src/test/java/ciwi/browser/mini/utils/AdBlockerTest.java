/*
 * Checks AdBlocker's matching against the bundled block list: a listed domain and its subdomains
 * match whatever the letter case, port or query, while other hosts, the domain written only in a
 * path, and a data: URL never do.
 */
package ciwi.browser.mini.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdBlockerTest {

    @Test
    public void matchesListedHostsAndTheirSubdomainsOnly() {
        // The app's own block list (assets/ad_hosts.txt).
        AdBlocker.init(RuntimeEnvironment.getApplication());

        assertTrue(AdBlocker.isAd("https://doubleclick.net/ad.js"));
        // A listed parent domain blocks its subdomains, in any case.
        assertTrue(AdBlocker.isAd("https://securepubads.g.DoubleClick.net/tag/js/gpt.js"));
        assertTrue(AdBlocker.isAd("http://cdn.taboola.com:8080/libtrc/loader.js?x=1"));

        // Not listed: other hosts, a host that only ends in the same letters, the name in the path.
        assertFalse(AdBlocker.isAd("https://news.example.org/"));
        assertFalse(AdBlocker.isAd("https://notdoubleclick.net/a.js"));
        assertFalse(AdBlocker.isAd("https://example.org/doubleclick.net/a.js"));
        // A data: URL has no host, so the listed name in its text does not match.
        assertFalse(AdBlocker.isAd("data:text/plain,doubleclick.net"));
    }
}
