/*
 * Loads a set of blocked host names from an asset and then checks each URL against that set from
 * any thread. It also supplies the empty response that replaces a blocked request. Until init has
 * run, the set is empty and every URL passes. init builds a private set and publishes it with one
 * volatile write. isAd reads the field once per call, so each lookup works on a single consistent
 * set.
 */
package ciwi.browser.mini.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceResponse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Blocks requests to the ad hosts listed in assets/ad_hosts.txt, one host a line.
 */
public class AdBlocker {

    public static final String AD_HOSTS_FILE = "ad_hosts.txt";

    /**
     * Replaced as a whole once loaded, so the WebView threads calling isAd never see a
     * half-filled set.
     */
    public static volatile Set<String> adHosts = Collections.emptySet();

    public static void init(Context context) {
        // The set is built locally and published only at the end, so a read failure halfway still
        // publishes the hosts read so far.
        Set<String> hosts = new HashSet<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(AD_HOSTS_FILE)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are trimmed and lower-cased with the root locale, as isAd does with the
                // host, so matching ignores case. Blank lines are skipped.
                line = line.trim().toLowerCase(Locale.ROOT);
                if (!line.isEmpty()) {
                    hosts.add(line);
                }
            }
        } catch (IOException e) {
            Log.e("AdBlocker", "cannot read " + AD_HOSTS_FILE, e);
        }
        adHosts = hosts;
    }

    /**
     * True when the URL's host or one of its parent domains is listed: "ads.doubleclick.net" is
     * blocked by "doubleclick.net".
     */
    public static boolean isAd(String url) {
        String host = Uri.parse(url).getHost();
        // A URL with no authority gives a null host and is never blocked.
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        // The field is read once so the loop checks a single set even if init replaces the field
        // meanwhile.
        Set<String> hosts = adHosts;
        while (true) {
            if (hosts.contains(host)) {
                return true;
            }
            // Each round strips the leftmost label: "a.ads.example.com" is tried as is, then as
            // "ads.example.com", "example.com" and "com". "com" has no dot, so the loop ends with
            // false.
            int dot = host.indexOf('.');
            if (dot < 0) {
                return false;
            }
            host = host.substring(dot + 1);
        }
    }

    /**
     * An empty response, given to the WebView instead of the ad.
     */
    public static WebResourceResponse createEmptyResource() {
        // The stream has zero bytes, so a reader gets -1 at once.
        return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
    }
}
