/*
 * OkHttp callback that ignores both the failure and the response, the same as NoOpCallback.
 */
package bratelio.promo;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class SilentCallback implements Callback {
    @Override
    public void onFailure(Call call, IOException e) {
    }

    @Override
    public void onResponse(Call call, Response response) {
    }
}
