/*
 * Resolves one redirect hop before opening a link. On a 302 it opens the Location header, falling
 * back to url if that header is absent. On any other response, or on failure, it opens url itself.
 * In every case the shared progress dialog is dismissed before the link is opened.
 */
package bratelio.promo;

import android.content.Context;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class RedirectCallback implements Callback {
    public final Context context;
    public final String url;

    public RedirectCallback(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        ProgressTracker.getHolder().dismissProgressDialog();
        AppUtils.openUrl(context, url);
    }

    @Override
    public void onResponse(Call call, Response response) {
        boolean is302 = response != null && response.code() == 302;
        String loc = is302 ? response.header("Location", url) : url;
        if (response != null) {
            response.close();
        }
        ProgressTracker.getHolder().dismissProgressDialog();
        AppUtils.openUrl(context, loc);
    }
}
