/*
 * Handles the server's reply to an install-referrer report. When the HTTP call succeeds and the
 * JSON body's own code is 200, it marks the referrer as sent in the shared preference store.
 */
package bratelio.promo;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class InstallReferrerCallback implements Callback {

    public final Context context;

    public InstallReferrerCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onFailure(Call call, IOException e) {
    }

    @Override
    public void onResponse(Call call, Response response) {
        // A missing or unsuccessful response leaves the flag unset. Closing it releases the
        // connection, because its body is never read.
        if (response == null || !response.isSuccessful()) {
            if (response != null) {
                response.close();
            }
            return;
        }

        try {
            String body = response.body().string();

            BaseResponse structure = new Gson().fromJson(body, BaseResponse.class);

            // A 2xx status alone is not enough; the parsed body must also report code 200.
            if (structure.code == 200) {
                PreferenceStore preferences = PrefsUtil.getPreferences(context);
                synchronized (preferences) {
                    preferences.putBoolean("install_referrer_sended", true);
                }
            }
        } catch (Exception ignored) {
        }
    }
}
