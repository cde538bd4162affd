/*
 * Relays the gift dialog's show decision. It dismisses the shared progress dialog, shows
 * state.dialog through the activity's support fragment manager when show is true, and passes the
 * result on to state.listener if one is set.
 */
package bratelio.promo;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.bratelio.sdk.BrateLio;

public final class GiftListener implements BrateLio.GiftDialogListener {

    public final GiftState state;
    public final Context context;

    public GiftListener(GiftState state, Context context) {
        this.state = state;
        this.context = context;
    }

    @Override
    public void onShow(boolean show) {
        ProgressTracker.getHolder().dismissProgressDialog();
        if (show) {
            // context has to be an AppCompatActivity here, because any other Context makes this
            // cast throw.
            state.dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "bratelio_gift_dialog");
            if (state.listener != null) {
                state.listener.onShow(true);
            }
        } else {
            if (state.listener != null) {
                state.listener.onShow(false);
            }
        }
    }
}
