/*
 * Holds a set of URLs and the CacheCallback that FileDownloadCallback calls after a download is
 * saved. isCached checks the video cache dir for the file that AppUtils.toFileName(url) names.
 */
package bratelio.promo;

import android.content.Context;

import java.io.File;
import java.util.Set;

import ads.sdk.common.app.info.AppInfo;

public final class AdCacheState {
    public Set<String> urls;
    public CacheCallback callback;

    public static boolean isCached(Context context, String url) {
        String fileName = AppUtils.toFileName(url);
        File f = new File(AppInfo.getVideoCacheDir(context), fileName);
        if (f.exists()) {
            return true;
        }
        return false;
    }

}
