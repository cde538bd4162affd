/*
 * OkHttp callback that streams a successful response body into the video cache dir. It writes to
 * fileName + ".d" first, and only when the written length equals the body's contentLength does it
 * rename the file to its final name and call owner.callback.onCached(). AdCacheState.isCached
 * checks only the final name, so a file still being written or with the wrong size is not reported
 * as cached. Failures, unsuccessful responses and exceptions are all dropped without notifying
 * anyone.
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
 * Saves a downloaded file into the video cache dir under AppUtils.toFileName(url), then notifies
 * owner.callback.
 */
public final class FileDownloadCallback implements Callback {
    public final AdCacheState owner;
    public final Context context;
    public final String url;

    public FileDownloadCallback(AdCacheState owner, Context context, String url) {
        this.owner = owner;
        this.context = context;
        this.url = url;
    }


    @Override
    public void onFailure(Call call, IOException e) {
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response != null && response.isSuccessful()) {
            try {
                InputStream in = response.body().byteStream();

                File dir = AppInfo.getVideoCacheDir(context);
                if (!dir.exists()) {
                    // The directory must exist before FileOutputStream opens the temp file.
                    // Otherwise the open throws and the silent catch swallows the download.
                    dir.mkdirs();
                }
                String fileName = AppUtils.toFileName(url);
                // download into a temporary ".d" file, renamed once complete
                File tempFile = new File(dir, fileName + ".d");
                try (FileOutputStream out = new FileOutputStream(tempFile)) {
                    byte[] buffer = new byte[8192];
                    int bytesRead;
                    while ((bytesRead = in.read(buffer)) != -1) {
                        out.write(buffer, 0, bytesRead);
                    }
                    out.flush();
                }

                // OkHttp reports -1 when the server sends no length, so such a download never
                // matches. It stays as a ".d" file and is never reported.
                long len = response.body().contentLength();
                if (len == tempFile.length()) {
                    tempFile.renameTo(new File(dir, fileName));
                    CacheCallback callback = owner.callback;
                    if (callback != null) {
                        callback.onCached();
                    }
                }

            } catch (Exception e) {
            }
        }
        // Closes the body for every non-null response, including unsuccessful ones and those whose
        // copy threw.
        if (response != null) {
            response.body().close();
        }
    }
}
