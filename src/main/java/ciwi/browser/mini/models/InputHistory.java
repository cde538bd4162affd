/*
 * Plain LitePal row for one entry typed into the input bar, with title, url and createdAt as
 * columns. It has no in-memory flags, so every field is stored.
 */
package ciwi.browser.mini.models;

import java.util.Date;

import org.litepal.crud.LitePalSupport;

/**
 * LitePal-stored address typed into the input bar: a site root, or the full URL of a search.
 */
public class InputHistory extends LitePalSupport {

    /**
     * The primary key, which LitePal fills in on save. It can only be read, through getId.
     */
    public long id;

    public String title;
    public String url;
    public Date createdAt;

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

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
}
