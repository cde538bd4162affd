/*
 * OkHttp callback whose failure and response handlers both do nothing.
 */
package bratelio.promo;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class NoOpCallback implements Callback {

    @Override
    public void onFailure(Call call, IOException e) {
        // ignore
    }

    @Override
    public void onResponse(Call call, Response response) {
        // ignore
    }
}
