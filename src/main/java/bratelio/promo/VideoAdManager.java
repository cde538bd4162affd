/*
 * Keeps the video ad list and runs its cache in the same way IconAdHelper does for icons.
 * prepareAds filters a batch, publishes its URL set and a fan-out callback in the shared
 * AdCacheState, prunes the video cache folder and queues FileDownloadCallback downloads.
 * nextAdIndex then hands out positions in pendingAds one at a time, skipping ads whose app has
 * been installed since or whose file is not cached yet. CacheCallback listeners hear of each file
 * found already cached here, and of finished downloads through state.callback.
 */
package bratelio.promo;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import ads.sdk.common.app.info.AppInfo;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Static video-ad state: the pending list, the shared cache state and the round-robin cursor.
 */
public final class VideoAdManager {

    /**
     * Null until the first prepareAds call with a non-null list.
     */
    public static List<VideoAd> pendingAds;
    public static AdCacheState cacheState;
    /**
     * Starts at -1, so the first nextAdIndex call increments it to 0 and begins at the first ad.
     */
    public static int currentIndex = -1;

    /**
     * The callback built in prepareAds reads this list each time it fires, so a listener added
     * later still hears later events.
     */
    public static List<CacheCallback> listeners = new ArrayList<>();


    /**
     * A null list keeps the previous state. An empty list clears pending ads and deletes every
     * cached file.
     */
    public static void prepareAds(Context context, List<VideoAd> videoAds) {
        if (videoAds == null) {
            return;
        }
        pendingAds = new ArrayList<>();
        // A set, so ads that share a fileUrl share one cache file and one download.
        final Set<String> hrefs = new HashSet<>();
        for (VideoAd ad : videoAds) {
            // Ads whose app is already installed are neither queued nor downloaded.
            if (AppUtils.isInstalled(context, ad.bundleId)) {
                continue;
            }
            pendingAds.add(ad);
            hrefs.add(ad.fileUrl);
        }

        // update remote URLs
        AdCacheState state = getCacheState();
        CacheCallback callback = new CacheCallback() {
            @Override
            public void onCached() {
                for (CacheCallback l : listeners) {
                    if (l != null) {
                        l.onCached();
                    }
                }
            }
        };
        // Downloads still running from earlier calls report to this new callback, since they read
        // it when they finish.
        state.urls = hrefs;
        state.callback = callback;

        // remove cached files that no longer belong to any ad
        Set<String> fileNames = new HashSet<>();
        for (String href : hrefs) {
            fileNames.add(AppUtils.toFileName(href));
        }
        File dir = AppInfo.getVideoCacheDir(context);
        if (dir.exists()) {
            // Leftover ".d" partial files are deleted here too, because their names do not match.
            for (File file : dir.listFiles()) {
                if (file.isFile() && !fileNames.contains(file.getName())) {
                    file.delete();
                }
            }
        }

        // Each cached file fires onCached at once. The others are fetched with 60 s connect and
        // read timeouts.
        for (String href : state.urls) {
            if (AdCacheState.isCached(context, href)) {
                CacheCallback cached = state.callback;
                if (cached != null) {
                    cached.onCached();
                }
                continue;
            }
            // Each URL gets its own client, and the download completes asynchronously in
            // FileDownloadCallback.
            new OkHttpClient().newBuilder().connectTimeout(60L, TimeUnit.SECONDS).readTimeout(60L, TimeUnit.SECONDS)
                    .build().newCall(new Request.Builder().url(href).build()).enqueue(new FileDownloadCallback(state, context, href));
        }
    }

    /**
     * Returns the next cached ad whose app is not installed, after the last pick and wrapping to
     * the start. Returns -1 if none qualifies.
     */
    public static synchronized int nextAdIndex(Context context) {
        if (pendingAds == null || pendingAds.size() == 0) {
            return -1;
        }
        currentIndex++;
        // This also brings the cursor back to 0 when pendingAds has shrunk below it since the last
        // call.
        if (currentIndex >= pendingAds.size()) {
            currentIndex = 0; // round
        }

        // find current
        int current = -1;
        // Example with 3 ads and a last pick of 1: the scan starts at 2, and if 2 fails the loop
        // below restarts from 0.
        for (; currentIndex < pendingAds.size(); currentIndex++) {
            if (AppUtils.isInstalled(context, pendingAds.get(currentIndex).bundleId)) {
                continue; // ignore installed app
            }
            if (getCacheState().isCached(context, pendingAds.get(currentIndex).fileUrl)) {
                current = currentIndex;
                break;
            }
        }

        // After a forward scan with no match, currentIndex equals size. If this loop also finds
        // nothing, the next call resets it to 0.
        if (current < 0) {
            // wrap around
            for (int i = 0; i < pendingAds.size(); i++) {
                if (AppUtils.isInstalled(context, pendingAds.get(i).bundleId)) {
                    continue; // ignore installed app
                }
                if (getCacheState().isCached(context, pendingAds.get(i).fileUrl)) {
                    current = i;
                    // Moving the cursor to the pick makes the next call continue after it. For
                    // example, with 3 ads and a pick of 0 found by this loop, the next call starts
                    // at 1.
                    currentIndex = current; // rebase
                    break;
                }
            }
        }

        // Returns -1 when no pending ad is both uninstalled and cached.
        return current;
    }

    /**
     * Synchronized so that concurrent first calls share one AdCacheState.
     */
    public static synchronized AdCacheState getCacheState() {
        if (cacheState == null) {
            cacheState = new AdCacheState();
        }
        return cacheState;
    }
}
