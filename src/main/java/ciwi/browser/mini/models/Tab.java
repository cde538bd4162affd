/*
 * Plain LitePal row for an open tab that stores its title and url. The thumbnail travels only in
 * memory, on instances built with the three-argument constructor.
 */
package ciwi.browser.mini.models;

import android.graphics.Bitmap;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

/**
 * LitePal-stored open tab, restored on the next launch. The tab manager also builds unsaved
 * instances with a thumbnail to show.
 */
public class Tab extends LitePalSupport {

    public long id;

    public String title;
    public String url;

    /**
     * Not stored, so a tab loaded from the database has no thumbnail.
     */
    @Column(ignore = true)
    public Bitmap thumbnail;

    /**
     * LitePal creates instances through this no-argument constructor when it loads rows.
     */
    public Tab() {
    }

    /**
     * Builds an unsaved tab whose id stays 0 until it is saved.
     */
    public Tab(String title, String url, Bitmap thumbnail) {
        this.title = title;
        this.url = url;
        this.thumbnail = thumbnail;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * There is no setter, so a thumbnail can only come in through the three-argument constructor.
     */
    public Bitmap getThumbnail() {
        return thumbnail;
    }
}
