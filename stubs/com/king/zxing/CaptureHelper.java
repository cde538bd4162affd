/**
 * Stand-in for zxing-lite (com.king.zxing), written for this project. The camera is a device, so
 * no preview is opened and the scan options only keep the chain; a result handed to onResult
 * goes to the capture callback, and one it does not consume ends the activity with RESULT_OK and
 * "SCAN_RESULT" unless scanning is continuous.
 */
package com.king.zxing;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.king.zxing.camera.CameraManager;

public class CaptureHelper {

    public final Activity activity;
    public final CameraManager cameraManager = new CameraManager();
    public OnCaptureCallback onCaptureCallback;
    public boolean continuousScan;

    public CaptureHelper(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView, View ivTorch) {
        this.activity = activity;
    }

    public CaptureHelper setOnCaptureCallback(OnCaptureCallback onCaptureCallback) {
        this.onCaptureCallback = onCaptureCallback;
        return this;
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public CaptureHelper vibrate(boolean vibrate) {
        return this;
    }

    public CaptureHelper fullScreenScan(boolean fullScreenScan) {
        return this;
    }

    public CaptureHelper supportVerticalCode(boolean supportVerticalCode) {
        return this;
    }

    public CaptureHelper supportLuminanceInvert(boolean supportLuminanceInvert) {
        return this;
    }

    public CaptureHelper continuousScan(boolean continuousScan) {
        this.continuousScan = continuousScan;
        return this;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * A decoded result.
     */
    public void onResult(String result) {
        if (onCaptureCallback.onResultCallback(result)) {
            return;
        }
        if (continuousScan) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("SCAN_RESULT", result);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
