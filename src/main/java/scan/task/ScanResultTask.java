/*
 * Runnable that decodes a code from an image file on whatever background thread runs it. On the UI
 * thread it then hands the decoded text to ScanActivity's caller as the SCAN_RESULT extra with
 * RESULT_OK and finishes the activity.
 */
package scan.task;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import ciwi.browser.mini.ScanActivity;

import com.king.zxing.util.CodeUtils;

public class ScanResultTask implements Runnable {

    public final String path;
    public final ScanActivity activity;

    public ScanResultTask(ScanActivity activity, String path){
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void run() {
        String result = CodeUtils.parseCode(path);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("Jenly", "result:" + result);
                Intent data = new Intent();
                data.putExtra("SCAN_RESULT", result);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        });

    }
}
