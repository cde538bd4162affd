package ciwi.browser.mini.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UrlUtilsTest {

    @Test
    public void isUrlTellsAddressesFromSearchText() {
        assertTrue(UrlUtils.isUrl("https://example.com/a?b=c"));
        assertTrue(UrlUtils.isUrl("file:///sdcard/Download/page.mht"));
        assertTrue(UrlUtils.isUrl("www.example.com"));
        assertTrue(UrlUtils.isUrl("example.co.uk/path#top"));
        // A host with a port counts even without a dot in it.
        assertTrue(UrlUtils.isUrl("localhost:8080"));
        assertTrue(UrlUtils.isUrl("192.168.1.1/admin"));
        // Spaces around the text are trimmed before the check.
        assertTrue(UrlUtils.isUrl("  example.com  "));

        assertFalse(UrlUtils.isUrl(null));
        assertFalse(UrlUtils.isUrl(""));
        assertFalse(UrlUtils.isUrl("cute cats"));
        // A lone word, text with a space and dotted numbers all count as searches: a dot alone
        // does not make an address.
        assertFalse(UrlUtils.isUrl("cats"));
        assertFalse(UrlUtils.isUrl("version 1.2"));
        assertFalse(UrlUtils.isUrl("3.14"));
    }

    @Test
    public void checkUrlAddsHttpOnlyWhenSchemeIsMissing() {
        assertEquals("http://example.com", UrlUtils.checkUrl("example.com"));
        // Trimming comes first, so the result holds no spaces.
        assertEquals("http://example.com/a", UrlUtils.checkUrl(" example.com/a "));
        assertEquals("https://example.com", UrlUtils.checkUrl("https://example.com"));
        // Any scheme already present, file: included, is kept as it is.
        assertEquals("file:///sdcard/a.mht", UrlUtils.checkUrl("file:///sdcard/a.mht"));
    }

    @Test
    public void getSearchUrlGivesEachEngineItsPrefixIgnoringCase() {
        assertEquals("https://www.google.com/search?q=", UrlUtils.getSearchUrl("google"));
        // Names match ignoring case, so Google and YANDEX find their engines.
        assertEquals("https://www.google.com/search?q=", UrlUtils.getSearchUrl("Google"));
        assertEquals("https://www.bing.com/search?q=", UrlUtils.getSearchUrl("Bing"));
        assertEquals("https://search.yahoo.com/search?p=", UrlUtils.getSearchUrl("Yahoo"));
        assertEquals("https://duckduckgo.com/?q=", UrlUtils.getSearchUrl("DuckDuckGo"));
        assertEquals("https://www.baidu.com/s?wd=", UrlUtils.getSearchUrl("Baidu"));
        assertEquals("https://yandex.ru/search/?text=", UrlUtils.getSearchUrl("YANDEX"));
        // Unknown names fall back to Google.
        assertEquals("https://www.google.com/search?q=", UrlUtils.getSearchUrl("Altavista"));
    }
}
