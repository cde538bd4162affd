/*
 * Click handler for the long-press popup that saves an image. It first asks at runtime for write
 * access to external storage. Only once that is granted does it pass the stored url to the
 * fragment's downloadFile, show a start toast and close the popup. If the permission is refused it
 * only closes the popup, so no download starts.
 */
package browser.listener;

import android.Manifest;
import android.view.View;
import android.widget.Toast;

import ciwi.browser.mini.R;
import ciwi.browser.mini.fragments.BrowserFragment;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class DownloadImageListener implements View.OnClickListener {

    public final BrowserFragment fragment;
    public final String url;

    @Override
    public void onClick(View v) {
        AndPermission.with(fragment.context)
                .runtime()
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        // The name is left empty and the length is zero because nothing about the
                        // image was fetched beforehand; only the url and a JPEG type are supplied
                        // here.
                        fragment.downloadFile("", url, "image/jpeg", 0L);
                        Toast.makeText(fragment.context, fragment.getString(R.string.dl_start), Toast.LENGTH_SHORT).show();
                        fragment.longClickPopup.dismiss();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        fragment.longClickPopup.dismiss();
                    }
                })
                .start();
    }

    public DownloadImageListener(BrowserFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }
}
