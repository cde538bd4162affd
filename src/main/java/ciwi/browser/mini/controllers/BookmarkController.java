/*
 * Data access for Bookmark rows through LitePal. Both add overloads and update stamp the current
 * time into createdAt before saving, and the queries read one row by url or list every row newest
 * first.
 */
package ciwi.browser.mini.controllers;

import ciwi.browser.mini.models.Bookmark;

import java.util.Date;
import java.util.List;

import org.litepal.LitePal;

public class BookmarkController {

    public void add(String title, String url) {
        Bookmark b = new Bookmark();
        b.setTitle(title);
        b.setUrl(url);
        b.setCreatedAt(new Date());
        b.save();
    }

    public void add(Bookmark b) {
        b.setCreatedAt(new Date());
        b.save();
    }

    /**
     * Same steps as add; the fresh timestamp moves the entry to the front of queryAll's
     * newest-first order.
     */
    public void update(Bookmark b) {
        b.setCreatedAt(new Date());
        b.save();
    }

    public Bookmark queryByUrl(String url) {
        // Returns only the first row whose url column equals the argument, even if several match.
        return LitePal.where("url=?", url).findFirst(Bookmark.class);
    }

    public List<Bookmark> queryAll() {
        return LitePal.order("createdat desc").find(Bookmark.class);
    }
}
