/*
 * Handles the OkHttp reply to a request for a url that is about to be downloaded. Both outcomes
 * clear the fragment's downloadParsing flag. A reply that carries a content-length gets a file
 * name, and a DownloadConfirmDialog opens with that name, size, url and content type. The name is
 * taken from the filename= part of content-disposition, or from fileNameFromUrl when that header
 * is absent.
 */
package browser.listener;

import android.text.TextUtils;
import android.util.Log;

import ciwi.browser.mini.fragments.BrowserFragment;
import ciwi.browser.mini.fragments.DownloadConfirmDialog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class HeadResponseCallback implements Callback {

    public final String url;
    public final BrowserFragment fragment;

    @Override
    public void onFailure(Call call, IOException e) {
        Log.d("br2", "onFailure: ");
        fragment.downloadParsing = false;
    }

    @Override
    public void onResponse(Call call, Response response) {
        fragment.downloadParsing = false;
        // Without a length no dialog is created, so such urls end here with only this log line.
        if (TextUtils.isEmpty(response.header("content-length"))) {
            Log.d("video", "content length is null | " + response.header("content-disposition"));
            return;
        }
        long contentLength = Long.valueOf(response.header("content-length"));
        String contentType = response.header("content-type");
        String disposition = response.header("content-disposition");
        String name = "";
        if (!TextUtils.isEmpty(disposition)) {
            // 存在正确的contentDisposition，解析文件名
            String[] parts = disposition.split(";");
            for (int i = 0; i < parts.length; i ++) {
                if (! TextUtils.isEmpty(parts[i])) {
                    if (parts[i].indexOf("filename=") != -1) {
                        // For the part ' filename="a.mp4"' this keeps the text after the first '='
                        // and drops the quotes, giving a.mp4; if several parts match, the last one
                        // wins.
                        name = parts[i].substring(parts[i].indexOf("=") + 1).replace("\"", "");
                    }
                }
            }
        } else {
            // 该地址无法获取content-disposition，手动设定文件名
            name = fragment.fileNameFromUrl(url);
        }
        // 创建对话框去发起下载
        fragment.downloadDialog = DownloadConfirmDialog.newInstance(name, contentLength, url, contentType);
        // commitAllowingStateLoss adds the dialog even if the fragment's state has already been
        // saved, instead of throwing.
        fragment.getFragmentManager().beginTransaction().add(fragment.downloadDialog, "dl_confirm").commitAllowingStateLoss();
    }

    public HeadResponseCallback(BrowserFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }
}
