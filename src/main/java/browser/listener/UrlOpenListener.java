/*
 * Popup action that loads the long-pressed url in this browser fragment through goUrl, then closes
 * the long-click popup.
 */
package browser.listener;

import android.view.View;

import ciwi.browser.mini.fragments.BrowserFragment;

public class UrlOpenListener implements View.OnClickListener {

    public final BrowserFragment fragment;
    public final String url;

    @Override
    public void onClick(View v) {
        fragment.goUrl(url, false);
        fragment.longClickPopup.dismiss();
    }

    public UrlOpenListener(BrowserFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }
}
