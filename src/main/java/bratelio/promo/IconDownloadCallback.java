/*
 * Handles one icon download. A successful body is streamed into "<name>.d" in the icon cache
 * folder, where the name is toFileName(url). The file is renamed to its final name only when its
 * length equals the Content-Length, and then IconAdHelper is told. This runs on OkHttp's callback
 * thread. Failures and exceptions are dropped silently, so the icon simply stays uncached until a
 * later setAds call requests it again.
 */
package bratelio.promo;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ads.sdk.common.app.info.AppInfo;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Same flow as FileDownloadCallback, but it writes into the icon cache dir and calls
 * IconAdHelper.onDownloaded.
 */
public final class IconDownloadCallback implements Callback {
    /**
     * Used only to find the icon cache folder.
     */
    public final Context context;
    public final String url;

    public IconDownloadCallback(AdCacheUtil owner, Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void onFailure(Call call, IOException e) {
    }

    @Override
    public void onResponse(Call call, Response response) {
        // A reply with a non-2xx status writes nothing to disk.
        if (response != null && response.isSuccessful()) {
            try {
                InputStream in = response.body().byteStream();

                File dir = AppInfo.getIconCacheDir(context);
                if (!dir.exists()) {
                    // mkdirs also creates the missing parent folder inside the app data folder.
                    dir.mkdirs();
                }
                String fileName = AppUtils.toFileName(url);
                // download into a temporary ".d" file, renamed once complete
                File tempFile = new File(dir, fileName + ".d");
                // try-with-resources closes the file even when reading the body throws. The outer
                // catch then swallows that exception and leaves a partial ".d" file behind.
                try (FileOutputStream out = new FileOutputStream(tempFile)) {
                    byte[] buffer = new byte[8192];
                    int bytesRead;
                    while ((bytesRead = in.read(buffer)) != -1) {
                        out.write(buffer, 0, bytesRead);
                    }
                    out.flush();
                }

                long len = response.body().contentLength();
                // An unknown Content-Length (-1) or a short read keeps the ".d" file, so
                // isIconCached stays false.
                if (len == tempFile.length()) {
                    // For example, a Content-Length of 5000 with 5000 bytes written gives a
                    // rename, while 4096 bytes written leaves the ".d" file.
                    tempFile.renameTo(new File(dir, fileName));
                    IconAdHelper.onDownloaded();
                }

            } catch (Exception e) {
            }
        }
        if (response != null) {
            // Closing the body for every reply, successful or not, releases its connection.
            response.body().close();
        }
    }
}
