/*
 * Keeps the icon ad list and runs its cache. setAds filters a new batch, prunes the icon cache
 * folder and queues downloads, and each finished download's IconDownloadCallback calls
 * onDownloaded. The other methods work with indices into ads: getPendingIndexes and
 * pickNextIndexes choose ads, getAdName and getAdBitmap describe them, and openAd sends the user
 * to the store. Listeners hear onShown or onDismissed once per batch and onCached once for each
 * icon that is cached or downloaded. An index is valid only for the list that was current when it
 * was taken, because setAds replaces the list.
 */
package bratelio.promo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import ads.sdk.common.app.info.AppInfo;

/**
 * Static holder for icon ads: the filtered ad list, a round-robin cursor and the listeners told
 * when ads are shown, dismissed or fail. All state is shared across the process.
 */
public final class IconAdHelper {

    /**
     * Null until the first setAds call with a non-null list, which is why every reader checks for
     * null.
     */
    public static List<IconAd> ads;
    /**
     * Created on first use by getAdCache. setAds stores the current URL set in it.
     */
    public static AdCacheUtil adCache;
    /**
     * Round-robin cursor for pickNextIndexes. setAds does not reset it, so pickNextIndexes clamps
     * it before use.
     */
    public static int nextIndex = 0;
    /**
     * A plain ArrayList that every notify loop walks. Adding or removing a listener while a loop
     * runs, or from another thread, can throw ConcurrentModificationException.
     */
    public static List<AdEventListener> listeners = new ArrayList<>();

    /**
     * Keeps only ads whose bundleId is not installed, then tells listeners onShown if any remain
     * or onDismissed if none. It then trims the icon cache to those ads' URLs and starts the
     * downloads. A null list leaves the previous list and cache untouched.
     */
    public static void setAds(Context context, List<IconAd> iconAds) {
        if (iconAds == null) {
            return;
        }

        // The list is replaced, not appended to, so each call drops ads from the previous batch.
        IconAdHelper.ads = new ArrayList<>();
        // A set, so two ads sharing an iconUrl give one cache entry and one download.
        HashSet<String> urls = new HashSet<>();
        for (IconAd ad : iconAds) {
            // Install state is checked once here, per ad. An ad filtered out now is not looked at
            // again until the next setAds call.
            if (!AppUtils.isInstalled(context, ad.bundleId)) {
                IconAdHelper.ads.add(ad);
                urls.add(ad.iconUrl);
            }
        }

        // onShown goes out once per batch, not once per ad.
        if (IconAdHelper.ads.size() == 0) {
            notifyDismissed();
        } else {
            for (final AdEventListener listener : listeners) {
                if (listener != null) {
                    listener.onShown();
                }
            }
        }

        // remove old cache
        AdCacheUtil adCache = getAdCache();
        // Stored before the pruning and the download loop, and that loop walks this same set.
        adCache.urls = urls;
        HashSet<String> fileNames = new HashSet<>();
        for (String url : urls) {
            fileNames.add(AppUtils.toFileName(url));
        }
        // Deletes any file in the icon cache dir whose name is not toFileName of a current URL.
        // Subdirectories are left alone.
        File cacheDir = AppInfo.getIconCacheDir(context);
        if (cacheDir.exists()) {
            for (File file : cacheDir.listFiles()) {
                if (file.isFile()) {
                    if (!fileNames.contains(file.getName())) {
                        file.delete();
                    }
                }
            }
        }

        for (String url : adCache.urls) {
            // URLs already cached are not downloaded again.
            if (AdCacheUtil.isIconCached(context, url)) {
                // This fires once for each URL already cached, so listeners can hear onCached
                // several times in one call before any download finishes.
                notifyCached();
                continue;
            }

            // Each URL gets its own client with 60-second connect and read timeouts. The download
            // finishes asynchronously in IconDownloadCallback.
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS).build();

            // A malformed URL makes Request.Builder.url throw IllegalArgumentException, which ends
            // setAds part-way through the loop.
            Request request = new Request.Builder().url(url).build();
            Call call = client.newCall(request);
            call.enqueue(new IconDownloadCallback(adCache, context, url));
        }
    }

    /**
     * Returns an empty string, not null, for a null list or an out-of-range index.
     */
    public static String getAdName(int index) {
        String result = "";
        if (ads != null && index >= 0 && index < ads.size()) {
            result = ads.get(index).name;
        }

        return result;
    }

    /**
     * Indices into ads whose app is not installed right now. Install state is checked again on
     * every call, since it can change after setAds.
     */
    public static List<Integer> getPendingIndexes(Context context) {
        // Each entry is a position in the current ads list, not an ad id.
        List<Integer> results = new ArrayList<>();
        results.clear();
        if (ads != null) {
            for (int i = 0; i < ads.size(); i++) {
                if (!AppUtils.isInstalled(context, ads.get(i).bundleId)) {
                    results.add(i);
                }
            }
        }

        return results;
    }

    /**
     * Returns null when the index is out of range or the icon file is not cached yet.
     */
    public static Bitmap getAdBitmap(Context context, int index) {
        Bitmap result = null;
        if (ads != null && index >= 0 && index < ads.size()) {
            AdCacheUtil adCache = getAdCache();
            String path = AdCacheUtil.getIconCachePath(context, ads.get(index).iconUrl);
            File f = new File(path);

            if (f.exists()) {
                // decodeFile returns null when the file is not a decodable image, so a null result
                // also covers a damaged cache file.
                result = BitmapFactory.decodeFile(path);
            }
        }

        return result;
    }

    /**
     * Round-robin pick. It walks at most ads.size() entries from nextIndex and returns up to count
     * indices whose app is not installed and whose icon is cached. nextIndex stays just past the
     * last entry examined. Example: 4 ads, nextIndex 2, count 2, only ad 0 eligible: visits 2, 3,
     * 0, 1, returns [0], and leaves nextIndex at 2.
     */
    public synchronized static List<Integer> pickNextIndexes(Context context, int count) {
        List<Integer> result = new ArrayList<>();
        result.clear();
        if (ads != null && ads.size() > 0) {
            // nextIndex can be out of range if the list shrank since the last call.
            if (nextIndex < 0 || nextIndex >= ads.size()) {
                nextIndex = 0;
            }

            // Limits the walk to one full lap, so the loop ends even when fewer than count ads
            // qualify.
            int maxPromoteCount = ads.size();
            while (maxPromoteCount > 0 && count > 0) {
                if (!AppUtils.isInstalled(context, ads.get(nextIndex).bundleId)) {
                    AdCacheUtil adCache = getAdCache();
                    if (AdCacheUtil.isIconCached(context, ads.get(nextIndex).iconUrl)) {
                        result.add(nextIndex);
                        count--;
                    }
                }

                maxPromoteCount--;
                // The cursor moves past every entry it examines, chosen or not, so the next call
                // starts after this one's last look.
                nextIndex = (nextIndex + 1) % ads.size();
            }
        }

        return result;
    }

    /**
     * Synchronized so that two threads calling for the first time still end up sharing one
     * instance.
     */
    public synchronized static AdCacheUtil getAdCache() {
        if (adCache == null) {
            adCache = new AdCacheUtil();
        }
        return adCache;
    }

    /**
     * Opens the store page for an ad. With no storeUrl and no trackingLink it opens the market
     * deeplink. With no storeUrl but a trackingLink it resolves the link first. With a storeUrl it
     * fires the tracking link and opens storeUrl at once.
     */
    public static void openAd(Context context, int adIndex) {
        if (ads != null && adIndex >= 0 && adIndex < ads.size()) {
            String storeUrl = ads.get(adIndex).storeUrl;
            String trackingLink = ads.get(adIndex).trackingLink;

            // deeplink
            final String marketUrl = "market://details?id=" + ads.get(adIndex).bundleId;

            if (TextUtils.isEmpty(storeUrl)) {
                if (TextUtils.isEmpty(trackingLink)) {
                    AppUtils.openUrl(context, marketUrl);
                    return;
                }

                // A progress dialog covers the wait for the tracking link, and both callbacks
                // below dismiss it before opening a URL.
                ProgressTracker.show(context, "Loading...");

                // Redirects are not followed, so the 302 Location can be opened directly instead
                // of being fetched.
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .followRedirects(false).followSslRedirects(false).build();
                HttpUrl.Builder urlBuilder = HttpUrl.parse(trackingLink).newBuilder();
                Request request = new Request.Builder().url(urlBuilder.build()).build();

                Call call = client.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure still sends the user to the market page.
                        ProgressTracker.getHolder().dismissProgressDialog();
                        AppUtils.openUrl(context, marketUrl);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        String url = marketUrl;
                        // Only a 302 is used. Any other status, or a 302 without Location, falls
                        // back to marketUrl.
                        if (response != null && response.code() == 302) {
                            url = response.header("Location", marketUrl);
                        }
                        if (response != null) {
                            // Closing the response releases the connection. Its body is never
                            // read.
                            response.close();
                        }
                        ProgressTracker.getHolder().dismissProgressDialog();
                        AppUtils.openUrl(context, url);
                    }
                });

                return;
            }

            // Fire and forget: the response is only closed and storeUrl opens without waiting.
            if (!TextUtils.isEmpty(trackingLink)) {
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .followRedirects(false).followSslRedirects(false).build();
                HttpUrl.Builder urlBuilder = HttpUrl.parse(trackingLink).newBuilder();
                // needUuid adds uuid, language and country query parameters to the tracking link.
                if (ads.get(adIndex).needUuid) {
                    // The uuid, language and country parameters are added only in this branch. In
                    // the branch without a storeUrl, the tracking link is requested unchanged.
                    urlBuilder.addQueryParameter("uuid",
                            PrefsUtil.getPreferences(context).getOrCreateUuid());
                    urlBuilder.addQueryParameter("language",
                            AppInfo.getAppInfo(context).language);
                    urlBuilder.addQueryParameter("country",
                            AppInfo.getAppInfo(context).country);
                }

                Request request = new Request.Builder().url(urlBuilder.build()).build();
                Call call = client.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // The reply is ignored, but it is closed so its connection is released.
                        response.close();
                    }
                });
            }
            // Runs on the caller's thread right after the enqueue, without waiting for the
            // tracking reply.
            AppUtils.openUrl(context, storeUrl);
        }
    }

    /**
     * Null entries in listeners are skipped.
     */
    public static void notifyDismissed() {
        for (final AdEventListener listener : listeners) {
            if (listener != null) {
                listener.onDismissed();
            }
        }
    }

    /**
     * Fires once per icon, whether setAds found it on disk or a download just finished it.
     */
    public static void notifyCached() {
        for (final AdEventListener listener : listeners) {
            if (listener != null) {
                listener.onCached();
            }
        }
    }

    /**
     * An icon finished downloading. Listeners hear it as setAds tells them of an icon already
     * cached.
     */
    public static void onDownloaded() {
        notifyCached();
    }
}
