/*
 * Receives the asynchronous reply to the form POST that SessionTracker.resetAndPromote sends, and
 * parses its JSON body with Gson into an AdResponse.
 */
package bratelio.promo;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Handles the promote response. It stores the server config entries, then passes video ads to
 * VideoAdManager and icon ads to IconAdHelper. Any failure ends in notifyDismissed.
 */
public final class PromoteCallback implements Callback {
    public final Context context;

    public PromoteCallback(SessionTracker tracker, Context context) {
        this.context = context;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        IconAdHelper.notifyDismissed();
    }

    @Override
    public void onResponse(Call call, Response response) {
        // A missing or non-2xx response counts as a failure.
        if (response == null || !response.isSuccessful()) {
            IconAdHelper.notifyDismissed();
            if (response != null) {
                response.close();
            }
            return;
        }

        try {
            String body = response.body().string();
            AdResponse promoteResponse = new Gson().fromJson(body, AdResponse.class);

            // save configs
            for (ConfigEntry config : promoteResponse.configs) {
                // Each entry overwrites any stored value under the same key. apply() writes to
                // disk asynchronously, and the lock on the shared prefs object keeps editors
                // apart.
                OnlineConfigPrefs configPrefs = PrefsUtil.getOnlineConfigPrefs(context);
                synchronized (configPrefs) {
                    configPrefs.prefs.edit().putString(config.key, config.value).apply();
                }
            }

            // Ads are handed over only after every config is saved. If configs is absent from the
            // JSON, the for-each throws and the catch below dismisses instead.
            VideoAdManager.prepareAds(context, promoteResponse.videoAds);
            IconAdHelper.setAds(context, promoteResponse.iconAds);
        } catch (Exception e) {
            IconAdHelper.notifyDismissed();
        }

        // This runs after both success and a caught failure, releasing the response's connection.
        response.body().close();
    }
}
