/*
 * Wraps one DownloadFile reference that cannot be reassigned.
 */
package ciwi.browser.mini.models;

public class DownloadMessage {

    public final DownloadFile file;

    public DownloadMessage(DownloadFile file) {
        this.file = file;
    }
}
