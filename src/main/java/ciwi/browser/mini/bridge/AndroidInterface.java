/*
 * Bridge object meant to be exposed to a WebView's page script. It holds a key-to-source map given
 * at construction, and its playVid method is callable from JavaScript.
 */
package ciwi.browser.mini.bridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import java.util.Map;

public class AndroidInterface {

    /**
     * Handler bound to the main looper, so runnables posted from playVid run on the UI thread
     * instead of the thread that delivers JavaScript calls.
     */
    public Map<String, String> sources;    public Handler handler = new Handler(Looper.getMainLooper());
    public  AndroidInterface(Map<String, String> sources)    {
        this.sources = sources;
    }    @JavascriptInterface
    public void playVid(final String key)   {
        sources.containsKey(key);
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
}
