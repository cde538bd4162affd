/*
 * Plain LitePal row for one download, holding its task id, source URL, file name and type, sizes,
 * status and date. All of these are stored; only the checked flag is kept in memory.
 */
package ciwi.browser.mini.models;

import java.util.Date;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

/**
 * LitePal-stored download, one row per FileDownloader task. The file lies in the external
 * Download folder under fileName.
 */
public class DownloadFile extends LitePalSupport {

    /**
     * The table's primary key, which LitePal fills in when the row is saved. This class has no
     * accessor for it.
     */
    public long id;

    /**
     * FileDownloader's task id; a saved page gets the save time in epoch seconds instead.
     */
    public int taskId;
    public String url;
    public String fileName;
    public String mimeType;

    /**
     * The file extension, e.g. "apk" or "mht".
     */
    public String fileType;
    /**
     * Stored as a long column, and savedSize is stored the same way. Their meaning comes from the
     * code that writes them.
     */
    public long fileSize;
    public long savedSize;

    /**
     * 0 pending, 1 downloading, 2 completed, 3 paused, 4 failed.
     */
    public int status;
    /**
     * This field has a setter but no getter in this class, so other code reaches it only as a
     * stored column.
     */
    public Date downloadDate;

    /**
     * Not stored. The row's checkbox state in choose mode.
     */
    @Column(ignore = true)
    public boolean checked;

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getSavedSize() {
        return savedSize;
    }

    public void setSavedSize(long savedSize) {
        this.savedSize = savedSize;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Replaces the stored date only when the row is saved again.
     */
    public void setDownloadDate(Date downloadDate) {
        this.downloadDate = downloadDate;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
