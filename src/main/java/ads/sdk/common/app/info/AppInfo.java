/*
 * Gives the SDK one shared DeviceInfo, the paths of the two ad cache folders inside the app's
 * private data folder, and the install-referrer upload. getAppInfo builds the DeviceInfo once and
 * keeps it for the whole process. reportInstallReferrer reads the package name from that
 * DeviceInfo and the referrer fields from the PreferenceStore, then posts them as a form. The
 * result is handled by InstallReferrerCallback on OkHttp's callback thread. The cache-folder
 * methods only build paths, so whoever writes into them creates the folders first.
 */
package ads.sdk.common.app.info;

import android.content.Context;

import java.io.File;
import java.util.concurrent.TimeUnit;

import bratelio.promo.DeviceInfo;
import bratelio.promo.InstallReferrerCallback;
import bratelio.promo.PreferenceStore;
import bratelio.promo.PrefsUtil;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * App details, cache folders and the install-referrer report of the promo SDK.
 */
public final class AppInfo {

    /**
     * Process-wide cache that getAppInfo fills. It is public, so code can also read or replace it
     * directly without taking the lock.
     */
    public static DeviceInfo deviceInfo;

    /**
     * Built once from the first Context, like PrefsUtil's stores.
     */
    public static synchronized DeviceInfo getAppInfo(Context context) {
        if (deviceInfo == null) {
            // Later calls return this same instance, even when they pass a different Context.
            deviceInfo = new DeviceInfo(context);
        }
        return deviceInfo;
    }

    /**
     * Icon-ad files: <app data folder>/bratelio/icon-cache. It may not exist yet.
     */
    public static File getIconCacheDir(Context context) {
        return new File(context.getApplicationInfo().dataDir, "bratelio/icon-cache");
    }

    /**
     * Video-ad files: <app data folder>/bratelio/video-cache. It may not exist yet.
     */
    public static File getVideoCacheDir(Context context) {
        return new File(context.getApplicationInfo().dataDir, "bratelio/video-cache");
    }

    /**
     * Posts the stored install referrer to the promo server (system property "bratelio.server",
     * as the promote request); InstallReferrerCallback marks it sent on a code 200 reply.
     */
    public static void reportInstallReferrer(Context context) {
        PreferenceStore prefs = PrefsUtil.getPreferences(context);
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("packagename", getAppInfo(context).packageName);
        builder.add("uuid", prefs.getOrCreateUuid());
        builder.add("referrer", prefs.getInstallReferrerUrl());
        // Stored longs and booleans are sent as decimal text, so keys that were never stored are
        // sent as "0" or "false".
        builder.add("clicktime", prefs.prefs.getLong("install_referrer_clicktime", 0) + "");
        builder.add("installtime", prefs.prefs.getLong("install_time", 0) + "");
        builder.add("instant", prefs.prefs.getBoolean("install_instant_launched", false) + "");

        // Each report builds its own client with a 60-second connect timeout. enqueue returns at
        // once, so the caller's thread is never blocked.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS).build();
        // The property value is used as given, with "/referrer" added after it. A base that ends
        // in "/" therefore produces a double slash in the path.
        Request request = new Request.Builder().url(
                System.getProperty("bratelio.server", "https://sdk.promoserver.example") + "/referrer")
                .post(builder.build()).build();
        client.newCall(request).enqueue(new InstallReferrerCallback(context));
    }
}
