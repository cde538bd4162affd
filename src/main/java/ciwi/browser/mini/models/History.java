/*
 * Plain LitePal row for one visited page, with title, url and createdAt stored as columns. Two
 * flags are ignored by LitePal and exist only in memory for the history list.
 */
package ciwi.browser.mini.models;

import java.util.Date;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

/**
 * LitePal-stored browsing history entry.
 */
public class History extends LitePalSupport {

    /**
     * LitePal maps a field named id to the table's primary key and fills it in on save.
     */
    public long id;

    public String title;
    public String url;
    /**
     * Stored as a LitePal Date column.
     */
    public Date createdAt;

    /**
     * Not stored. Marks a date header row in the history list; its title holds the date text.
     */
    @Column(ignore = true)
    public boolean itemTitle;

    /**
     * Not stored. The row's checkbox state in choose mode.
     */
    @Column(ignore = true)
    public boolean checked;

    /**
     * There is no setter for id, so the id changes only through LitePal.
     */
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

    public boolean isItemTitle() {
        return itemTitle;
    }

    public void setItemTitle(boolean itemTitle) {
        this.itemTitle = itemTitle;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
