/*
 * Manages the app's AdMob banner, interstitial and native ads behind a lazily created singleton.
 * initAdView creates a banner for a position and loadAdView loads it on demand.
 * initInterstitialAds stores interstitials under consecutive indexes and loads them all;
 * showInterstitialAd shows one only after intervalTime seconds have passed since lastShowTime.
 * Closing an interstitial reloads them all, records the time and reports CODE_AD_CLOSED to the
 * latest AdShowListener, while every path that shows nothing reports CODE_AD_NOT_SHOWED. Native
 * ads are loaded one at a time, and their results go straight to the caller's listener.
 */
package ciwi.browser.mini.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * 广告管理器，可维护多个广告位。
 */
public class AdManager {
    /**
     * Minimum gap between interstitials, in seconds, compared with lastShowTime in seconds; the
     * default is 3 * 60 = 180.
     */
    public long intervalTime = 3 * 60;
    /**
     * Seconds since the epoch, set when an interstitial closes. At 0 the interval check always
     * passes.
     */
    public long lastShowTime;
    public SparseArray<AdView> adViews = new SparseArray<>();
    /**
     * 插屏广告，按索引保存
     */
    public SparseArray<InterstitialAd> interstitialAds = new SparseArray<>();
    /**
     * 广告被关闭
     */
    public static final int CODE_AD_CLOSED = 10000;
    /***
     * 广告没有被展示出来
     */
    public static final int CODE_AD_NOT_SHOWED = CODE_AD_CLOSED + 1;

    /**
     * Replaced by each showInterstitialAd call and shared by every interstitial's close callback,
     * so only the most recent caller is notified.
     */
    public AdShowListener mShowListener;

    /**
     * 通知广告没有被展示出来
     */
    public final void notifyAdNotShowed() {
        Log.d("br2", "ad not showed");
        // The listener passed to showInterstitialAd may be null.
        if (mShowListener != null) {
            mShowListener.showFinish(CODE_AD_NOT_SHOWED);
        }
    }

    public AdManager() {

    }

    /**
     * 单例的不饿汉模式
     */
    public static class InstanceHolder {
        /**
         * Created on the first getInstance call; Java class initialisation ensures it is created
         * only once.
         */
        public static final AdManager INSTANCE = new AdManager();
    }

    public static AdManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public final void loadInterstitialAds() {
        // Reads keys 0 to size-1, so stored keys must be consecutive from 0, as
        // initInterstitialAds assigns them.
        for (int i = 0; i < interstitialAds.size(); i++) {
            interstitialAds.get(i).loadAd(new AdRequest.Builder().build());
            Log.d("br2", "load ad" + i);
        }
    }

    public InterstitialAd getInterstitialAd(Context context, String adUnitId) {
        InterstitialAd ad;
        ad = new InterstitialAd(context);
        ad.setAdUnitId(adUnitId);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Reloading right after a close leaves ads ready for the next show. The time is
                // stored in seconds to match intervalTime.
                loadInterstitialAds();
                lastShowTime = System.currentTimeMillis() / 1000;
                if (mShowListener != null) {
                    mShowListener.showFinish(CODE_AD_CLOSED);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Failures are not retried here. A later close, or a failed show with two or more
                // ads, triggers the next load.
                super.onAdFailedToLoad(errorCode);
            }
        });
        return ad;
    }

    /**
     * 初始化广告（显示型）
     * 但这里没有直接显示广告，需要手动加载
     *
     * @param context  应用的上下文
     * @param unitId   广告单元的id
     * @param position 广告的位置索引
     */
    public void initAdView(Context context, String unitId, int position) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
        // A null or empty id falls back to a fixed built-in unit id.
        if (TextUtils.isEmpty(unitId)) {
            adView.setAdUnitId("/6499/example/banner");
        } else {
            adView.setAdUnitId(unitId);
        }
        // A view already stored at the same position is replaced.
        adViews.put(position, adView);
    }

    public void initInterstitialAds(Context context, String... unitId) {
        for (int i = 0; i < unitId.length; i++) {
            // Ad i gets unitId[i]. A later call overwrites indexes 0 to n-1 but keeps any higher
            // ones from an earlier call.
            interstitialAds.put(i, getInterstitialAd(context, unitId[i]));
        }
        loadInterstitialAds();
    }

    /**
     * 从广告组中获取指定的广告并加载
     *
     * @param position 广告的位置索引
     */
    public void loadAdView(final int position, AdViewListener listener) {
        AdView adView = adViews.get(position);
        // An unknown position does nothing, and the listener is never called.
        if (adView != null) {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    listener.adViewLoaded(adView);
                }
            });
            adView.loadAd(new AdRequest.Builder().build());
        }

    }

    /**
     * 加载谷歌的原生广告
     *
     * @param context 应用的上下文
     * @param unitId  原生广告单元的id
     */
    public void loadNativeAd(final Context context, String unitId, AdMobNativeAdLoaderListener listener) {
        String adUnitId;
        if (TextUtils.isEmpty(unitId)) {
            adUnitId = "/6499/example/native";
        } else {
            adUnitId = unitId;
        }
        AdLoader adLoader = new AdLoader.Builder(context, adUnitId)
                .forUnifiedNativeAd(unifiedAd -> listener.onUnifiedAdLoad(unifiedAd))
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        listener.onAdFailedToLoad(errorCode);
                    }

                    @Override
                    public void onAdOpened() {
                        listener.onAdOpened();
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();
        // Each call builds a new loader, and nothing is cached between calls.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * 设置广告显示的间隔时间。
     *
     * @param intervalTime 间隔时间（秒）
     */
    public void setIntervalTime(long intervalTime) {
        // The new value applies from the next showInterstitialAd check.
        this.intervalTime = intervalTime;
    }

    public interface AdViewListener {
        void adViewLoaded(AdView adView);
    }

    public interface AdMobNativeAdLoaderListener {

        /**
         * 原生广告加载成功
         */
        void onUnifiedAdLoad(UnifiedNativeAd unifiedAd);

        /**
         * 原生广告加载失败
         */
        void onAdFailedToLoad(int errorCode);

        /**
         * 原生广告打开成功
         */
        void onAdOpened();
    }

    public static interface AdShowListener {
        void showFinish(int code);
    }

    /**
     * 显示插屏广告。
     *
     * @param ifNeedResetTime 是否需要重置时间
     */
    public void showInterstitialAd(boolean ifNeedResetTime,
                                   AdShowListener listener) {
        // Resetting to 0 makes the elapsed time far exceed any normal interval, so this call skips
        // the wait.
        if (ifNeedResetTime) {
            lastShowTime = 0;
        }
        // The listener is set before any outcome, so both the not-shown notice and the later close
        // callback reach this caller.
        mShowListener = listener;
        // Example: last close at 1000 s and now 1150 s gives 150 < 180, so nothing is shown; at
        // 1180 s the check passes.
        if ((System.currentTimeMillis() / 1000 - lastShowTime) >= intervalTime) {
            Log.i("ad size", "s=" + interstitialAds.size());
            // With two or more ads, indexes 0, 1 and 2 are tried in order and the first loaded one
            // is shown. A missing index 2 returns null, which the checks skip, and indexes above 2
            // are never shown. If none is loaded, all ads are reloaded before the not-shown
            // report.
            if (interstitialAds.size() > 1) {
                InterstitialAd firstAd = interstitialAds.get(0);
                InterstitialAd secondAd = interstitialAds.get(1);
                InterstitialAd thirdAd = interstitialAds.get(2);
                if (firstAd != null && firstAd.isLoaded()) {
                    firstAd.show();
                } else if (secondAd != null && secondAd.isLoaded()) {
                    secondAd.show();
                } else if (thirdAd != null && thirdAd.isLoaded()) {
                    thirdAd.show();
                } else {
                    loadInterstitialAds();
                    notifyAdNotShowed();
                }
            } else {
                // With zero or one ad, get(0) may be null. This path does not reload on failure.
                InterstitialAd interstitialAd = interstitialAds.get(0);
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    notifyAdNotShowed();
                }
            }
        } else {
            // The interval has not yet elapsed since the last close.
            notifyAdNotShowed();
        }
    }
}
