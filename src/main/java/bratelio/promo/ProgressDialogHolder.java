/*
 * Holds an optional ProgressDialog. dismissProgressDialog closes it only while it is showing and
 * swallows any exception that dismiss throws.
 */
package bratelio.promo;

import android.app.ProgressDialog;

public final class ProgressDialogHolder {
    public ProgressDialog progressDialog;

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignore) {
            }
        }
    }
}
