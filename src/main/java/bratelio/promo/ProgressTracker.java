/*
 * Shows a modal, non-cancellable, indeterminate spinner dialog and keeps it in a lazily created,
 * process-wide ProgressDialogHolder.
 */
package bratelio.promo;

import android.app.ProgressDialog;
import android.content.Context;

public final class ProgressTracker {

    public static ProgressDialogHolder holder;

    public static void show(Context context, String message) {
        ProgressDialogHolder dialogHolder = getHolder();
        // Each call replaces the holder's dialog with a new one. A dialog shown earlier is not
        // dismissed here.
        dialogHolder.progressDialog = new ProgressDialog(context);
        dialogHolder.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialogHolder.progressDialog.setCancelable(false);
        dialogHolder.progressDialog.setCanceledOnTouchOutside(false);
        dialogHolder.progressDialog.setIndeterminate(true);
        dialogHolder.progressDialog.setMessage(message);
        // show() can throw, for example when the context's window is gone, and that failure is
        // swallowed.
        try {
            dialogHolder.progressDialog.show();
        } catch (Exception ignored) {
        }
    }

    public static synchronized ProgressDialogHolder getHolder() {
        if (holder == null) {
            holder = new ProgressDialogHolder();
        }
        return holder;
    }
}
