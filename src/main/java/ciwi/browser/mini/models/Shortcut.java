/*
 * A LitePal-persisted record holding a title, an icon as a byte array, a URL and a creation date.
 * isAddBtn and unifiedNativeAd are marked ignore, so they exist only on the in-memory object and
 * are never written as columns. A row is read and written through LitePalSupport, with the url
 * column constrained to be unique and non-null.
 */
package ciwi.browser.mini.models;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.io.Serializable;
import java.util.Date;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class Shortcut extends LitePalSupport implements Serializable {

    public long id;

    public String title;
    public byte[] icon;

    /**
     * The database rejects a row whose url is null or already stored.
     */
    @Column(nullable = false, unique = true)
    public String url;

    /**
     * Defaults to false and is not a column, so objects loaded from the database start with false.
     */
    @Column(ignore = true)
    public Boolean isAddBtn = false;

    @Column(ignore = true)
    public UnifiedNativeAd unifiedNativeAd;

    public Date createdAt;

    public Boolean getAddBtn() {
        return isAddBtn;
    }

    public void setAddBtn(Boolean addBtn) {
        isAddBtn = addBtn;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public UnifiedNativeAd getUnifiedNativeAd() {
        return unifiedNativeAd;
    }

    public void setUnifiedNativeAd(UnifiedNativeAd unifiedNativeAd) {
        this.unifiedNativeAd = unifiedNativeAd;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public byte[] getIcon() {
        return icon;
    }

    public void setIcon(byte[] icon) {
        this.icon = icon;
    }
}
