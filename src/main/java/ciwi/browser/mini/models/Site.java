/*
 * Describes a site by id, name, icon bitmap, URL and creation text, together with list-state flags
 * for an add entry, a title row and a checked state. Every constructor sets isAdd to false. The
 * overloads differ only in which of id, icon and createdAt they fill, and fields they skip keep
 * Java defaults: 0 for id, null for objects, false for booleans.
 */
package ciwi.browser.mini.models;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Site implements Serializable {

    public int id;
    public String siteName;
    /**
     * Marked transient, so Java serialization leaves the bitmap out and a deserialized Site has a
     * null icon.
     */
    public transient Bitmap siteIcon;
    public String siteUrl;
    /**
     * Boxed Boolean; every constructor sets it to false, so getIsAdd returns null only after
     * setIsAdd(null).
     */
    public Boolean isAdd;
    /**
     * Kept as plain text; no format is checked here.
     */
    public String createdAt;

    /**
     * The field initializers already make these false, so the constructors that set itemTitle
     * again assign the same value.
     */
    public boolean itemTitle = false;
    public boolean checked = false;


    public Site() {
        isAdd = false;
        itemTitle = false;
    }

    public Site(int id, String siteName, Bitmap siteIcon, String siteUrl) {
        this.id = id;
        this.siteName = siteName;
        this.siteIcon = siteIcon;
        this.siteUrl = siteUrl;
        this.isAdd = false;
    }

    public Site(int id, String siteName, Bitmap siteIcon, String siteUrl, String createdAt) {
        this.id = id;
        this.siteName = siteName;
        this.siteIcon = siteIcon;
        this.siteUrl = siteUrl;
        this.isAdd = false;
        this.createdAt = createdAt;
    }

    public Site(String siteName, String siteUrl) {
        this.siteName = siteName;
        this.siteUrl = siteUrl;
        this.isAdd = false;
        this.itemTitle = false;
    }

    public Site(String siteName, String siteUrl, String createdAt) {
        this.siteName = siteName;
        this.siteUrl = siteUrl;
        this.isAdd = false;
        this.createdAt = createdAt;
        this.itemTitle = false;
    }

    public Site(String siteName, Bitmap siteIcon, String siteUrl) {
        this.siteName = siteName;
        this.siteIcon = siteIcon;
        this.siteUrl = siteUrl;
        this.isAdd = false;
    }

    public Site(String siteName, Bitmap siteIcon, String siteUrl, String createdAt) {
        this.siteName = siteName;
        this.siteIcon = siteIcon;
        this.siteUrl = siteUrl;
        this.isAdd = false;
        this.createdAt = createdAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getId() {
        return id;
    }

    public Boolean getIsAdd() {
        return isAdd;
    }

    public Bitmap getSiteIcon() {
        return siteIcon;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isItemTitle() {
        return itemTitle;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsAdd(Boolean isAdd) {
        this.isAdd = isAdd;
    }

    public void setItemTitle(boolean itemTitle) {
        this.itemTitle = itemTitle;
    }

    public void setSiteIcon(Bitmap siteIcon) {
        this.siteIcon = siteIcon;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

}
