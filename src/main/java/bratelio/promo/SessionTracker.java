/*
 * Starts a promo session. resetAndPromote clears the ad and dialog state held in static helpers,
 * builds a localized rate dialog and a new gift dialog, then posts app and device details to the
 * server's /promote endpoint, whose reply PromoteCallback handles. Unless the referrer is already
 * marked sent, it also reports a stored install referrer or connects to the Play referrer service.
 * The single instance is created lazily under the class lock.
 */
package bratelio.promo;

import android.content.Context;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.bratelio.sdk.GiftDialogFragment;
import com.bratelio.sdk.RateDialogFragment;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import ads.sdk.common.app.info.AppInfo;

public final class SessionTracker {

    public static SessionTracker instance;

    public synchronized static SessionTracker getInstance() {
        if (instance == null) {
            instance = new SessionTracker();
        }

        return instance;
    }

    public void resetAndPromote(final Context context) {
        // The previous session's ads, listeners and positions are cleared before the new request,
        // so the callback fills empty state.
        VideoAdManager.pendingAds = null;
        VideoAdManager.listeners.clear();
        VideoAdManager.currentIndex = -1;
        IconAdHelper.ads = null;
        IconAdHelper.listeners.clear();
        IconAdHelper.nextIndex = 0;

        RateHelper rateHelper = RateHelperHolder.getRateHelper();
        rateHelper.prompted = false;
        rateHelper.listener = null;
        // pick the rate texts for language + country, then language, then English
        String textKey = AppInfo.getAppInfo(context).language.toLowerCase()
                + AppInfo.getAppInfo(context).country.toLowerCase();
        // For language "pt" and country "BR", the keys tried are "ptbr", then "pt", then "en".
        if (!rateHelper.translations.containsKey(textKey)) {
            textKey = AppInfo.getAppInfo(context).language.toLowerCase();
        }
        if (!rateHelper.translations.containsKey(textKey)) {
            // translations must hold an "en" entry, as it is the last fallback.
            textKey = "en";
        }
        rateHelper.dialogFragment = RateDialogFragment.newInstance(
                rateHelper.translations.get(textKey).title,
                rateHelper.translations.get(textKey).message,
                rateHelper.translations.get(textKey).buttonText);

        GiftState giftHelper = GiftHelperHolder.getGiftHelper();
        giftHelper.dialog = GiftDialogFragment.newInstance();
        giftHelper.listener = null;

        // A new client is built on every call, with a 60-second connect timeout; the other
        // timeouts keep OkHttp's defaults.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS).build();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("packagename", AppInfo.getAppInfo(context).packageName);
        builder.add("appversion", AppInfo.getAppInfo(context).appVersion);
        builder.add("language", AppInfo.getAppInfo(context).language);
        builder.add("country", AppInfo.getAppInfo(context).country);
        builder.add("sdkversion", "2.0.6");
        builder.add("uuid", PrefsUtil.getPreferences(context).getOrCreateUuid());
        builder.add("apilevel", AppInfo.getAppInfo(context).apiLevel);
        builder.add("timezone",
                TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));

        RequestBody requestBody = builder.build();
        // The bratelio.server system property can override the server base, and the request is a
        // form-encoded POST.
        Request request = new Request.Builder().url(
                System.getProperty("bratelio.server", "https://sdk.promoserver.example") + "/promote")
                .post(requestBody).build();

        Call call = client.newCall(request);
        // enqueue runs the request on OkHttp's dispatcher, so this method returns before the reply
        // arrives and PromoteCallback runs off the calling thread.
        call.enqueue(new PromoteCallback(this, context));

        // Install referrer API
        if (!PrefsUtil.getPreferences(context).isInstallReferrerSent()) {
            // A referrer that is already stored is reported again without contacting the Play
            // service.
            if (!TextUtils.isEmpty(PrefsUtil.getPreferences(context).getInstallReferrerUrl())) {
                AppInfo.reportInstallReferrer(context);
            } else {
                try {
                    // startConnection returns at once, and InstallReferrerListener saves, reports
                    // and ends the connection when setup finishes. Exceptions here are ignored, so
                    // the referrer stays unsent for a later call.
                    InstallReferrerClient referrerClient =
                            InstallReferrerClient.newBuilder(context).build();
                    referrerClient.startConnection(new InstallReferrerListener(referrerClient, context));
                } catch (Exception ignored) {
                }
            }
        }
    }
}
