/*
 * Stateless helpers shared by the promo classes: launcher lookup, hashing a URL into a cache file
 * name, the install check, reading the locale and opening a URL. The only shared state is the two
 * public static fields, which every caller sees.
 */
package bratelio.promo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Small static helpers of the SDK.
 */
public final class AppUtils {

    /**
     * Tag used for the SDK's log lines.
     */
    public static String logTag = "bratelio";

    /**
     * SimpleDateFormat keeps internal state while it formats, so this single shared instance must
     * not be used from two threads at the same time.
     */
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Class name of the manifest's launcher activity, or null when the app has none.
     */
    public static String getLauncherClassName(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Cache file name for a URL: the MD5 of the URL in hex, so it has no "/" and no ".d" suffix.
     */
    public static String toFileName(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            // BigInteger(1, …) reads the digest as a positive number. %032x left-pads it with
            // zeros, so a digest that starts with a zero byte still yields exactly 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns true when the package manager knows the package. Any exception, not only a missing
     * package, counts as not installed.
     */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static Locale getLocale(Configuration configuration) {
        // getLocales exists only from API 24 on, and its entry 0 is the top preferred locale.
        // Older versions have only the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }

    /**
     * Opens the URL in whatever app handles it; nothing happens when none does (e.g. market://
     * without a store). Callable from any thread.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A Context that is not an Activity has no task to start into, so without
        // FLAG_ACTIVITY_NEW_TASK startActivity would throw.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
