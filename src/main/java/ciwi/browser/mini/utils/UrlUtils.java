/*
 * Decides whether input-bar text is an address or a search, and prefixes a scheme onto addresses
 * that lack one. It also maps search-engine names to query URL prefixes. isUrl and checkUrl share
 * SCHEME, so text that isUrl accepts through SCHEME passes through checkUrl unchanged.
 */
package ciwi.browser.mini.utils;

import java.util.Locale;
import java.util.regex.Pattern;

public class UrlUtils {

    /**
     * A scheme such as "http://" or "file://" at the start.
     */
    public static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://.+");

    /**
     * A host without a scheme: a dotted name ending in a letter label, an IPv4 address or
     * localhost, then an optional port and path.
     */
    public static final Pattern HOST = Pattern.compile(
            "^(localhost|(\\d{1,3}\\.){3}\\d{1,3}|([a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,})(:\\d+)?([/?#].*)?$");

    /**
     * Tells a web address from search text. Null, empty text and text with spaces are not
     * addresses.
     */
    public static boolean isUrl(String text) {
        if (text == null) {
            return false;
        }
        text = text.trim();
        // Any space marks search text: "weather today" is searched, while "example.org/a" is an
        // address.
        if (text.isEmpty() || text.contains(" ")) {
            return false;
        }
        return SCHEME.matcher(text).matches() || HOST.matcher(text).matches();
    }

    /**
     * Puts "http://" before an address that has no scheme.
     */
    public static String checkUrl(String url) {
        url = url.trim();
        if (SCHEME.matcher(url).matches()) {
            return url;
        }
        return "http://" + url;
    }

    /**
     * The search URL to which the query is appended, for an engine title as the pickers store it
     * ("Google", "DuckDuckGo", ...) in any case. Unknown names get Google.
     */
    public static String getSearchUrl(String engine) {
        // Lower-cased with the root locale so "DuckDuckGo" hits "duckduckgo". A null engine throws
        // here.
        switch (engine.toLowerCase(Locale.ROOT)) {
            case "bing":
                return "https://www.bing.com/search?q=";
            case "yahoo":
                return "https://search.yahoo.com/search?p=";
            case "duckduckgo":
                return "https://duckduckgo.com/?q=";
            case "baidu":
                return "https://www.baidu.com/s?wd=";
            case "yandex":
                return "https://yandex.ru/search/?text=";
            default:
                return "https://www.google.com/search?q=";
        }
    }
}
