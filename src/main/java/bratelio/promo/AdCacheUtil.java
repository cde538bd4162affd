/*
 * Looks up icon files in the icon cache dir, where each URL maps to a file name through
 * AppUtils.toFileName. isIconCached reports whether that file exists, and getIconCachePath returns
 * its path whether or not it exists.
 */
package bratelio.promo;

import android.content.Context;

import java.io.File;
import java.util.Set;

import ads.sdk.common.app.info.AppInfo;

public final class AdCacheUtil {

    public Set<String> urls;

    public static boolean isIconCached(Context context, String url) {
        String fileName = AppUtils.toFileName(url);
        File f = new File(AppInfo.getIconCacheDir(context), fileName);
        if (f.exists()) {
            return true;
        }
        return false;
    }

    public static String getIconCachePath(Context context, String url) {
        String fileName = AppUtils.toFileName(url);
        return new File(AppInfo.getIconCacheDir(context), fileName).getPath();
    }
}
