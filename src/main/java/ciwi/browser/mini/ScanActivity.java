/*
 * Screen that reads a QR or bar code, either live from the camera or from an image picked in the
 * gallery. onCreate wires the views and builds a CaptureHelper on the SurfaceView and
 * ViewfinderView, and every lifecycle and touch event is then forwarded to that helper. The
 * flashlight button flips torchOn and applies it through setTorch. The gallery button asks for
 * read access and starts a picker with request code 3. onActivityResult passes the chosen image
 * path to a ScanResultTask on a new thread, while live camera results arrive at onResultCallback.
 */
package ciwi.browser.mini;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ciwi.browser.mini.utils.UriUtils;

import com.king.zxing.CaptureHelper;
import com.king.zxing.OnCaptureCallback;
import com.king.zxing.ViewfinderView;
import com.king.zxing.camera.CameraConfigurationUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

import scan.task.ScanResultTask;

public class ScanActivity extends AppCompatActivity implements OnCaptureCallback {

    public SurfaceView surfaceView;
    public ViewfinderView viewfinderView;
    public ImageView galleryButton;
    public ImageView flashlightButton;

    /**
     * Torch state shown by the button; it starts off and is flipped before each setTorch call.
     */
    public boolean torchOn = false;


    /**
     * Reads the open camera's parameters, sets the flash mode with CameraConfigurationUtils and
     * writes them back. If the helper or its open camera is missing, such as before onCreate, it
     * only logs and returns.
     */
    public void setTorch(boolean on) {

        String tag = "scan";

        if (captureHelper == null) {
            Log.d(tag,"helper is null");
            return;
        } else if (captureHelper.getCameraManager().getOpenCamera() == null  ) {
            Log.d(tag,"manager is null");
            return;
        }


        Camera camera = captureHelper.getCameraManager()
                .getOpenCamera()
                .getCamera();
        Camera.Parameters parameters = camera.getParameters();
        CameraConfigurationUtils.setTorch(parameters, on);
        // The Parameters object is a copy, so the change takes effect only once it is written back
        // here.
        camera.setParameters(parameters);
    }



    public CaptureHelper captureHelper;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("Jenly", "ret = " + resultCode);
        if (resultCode == RESULT_OK && data != null) {
            // 3 is the request code the gallery picker below uses, so only its result is decoded.
            if (requestCode == 3) {
                String path = UriUtils.INSTANCE.getImagePath(this, data);
                Log.d("Jenly", "path:" + path);
                if (!TextUtils.isEmpty(path)) {
                    ScanResultTask task = new ScanResultTask(this, path);
                    // Decoding the image runs off the UI thread; the task posts its outcome back
                    // to the UI thread itself.
                    new Thread(task).start();
                }
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        surfaceView = findViewById(R.id.surfaceView);
        viewfinderView = findViewById(R.id.viewfinderView);
        flashlightButton = findViewById(R.id.flashlight);
        flashlightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                torchOn = !torchOn;
                setTorch(torchOn);
                if (torchOn) {
                    flashlightButton.setImageResource(R.drawable.ic_flashlight_on);
                } else {
                    flashlightButton.setImageResource(R.drawable.ic_flashlight);
                }
            }
        });

        galleryButton = findViewById(R.id.gallery);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndPermission.with(ScanActivity.this)
                        .runtime()
                        .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .onGranted(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_PICK);
                                intent.setType("image/*");
                                startActivityForResult(intent, 3);
                            }
                        })
                        .onDenied(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                Toast.makeText(ScanActivity.this, "需要权限", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .start();
            }

        });

 

        captureHelper = new CaptureHelper(this, surfaceView, viewfinderView, null);
        captureHelper.setOnCaptureCallback(this);

        captureHelper.onCreate();

        // Configured to stop after one result, scan the whole preview, vibrate on success and also
        // read luminance-inverted codes, but not vertical ones.
        captureHelper.vibrate(true)
                .fullScreenScan(true)
                .supportVerticalCode(false)
                .supportLuminanceInvert(true)
                .continuousScan(false);




    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // captureHelper is assigned in onCreate, so these forwarders rely on onCreate having
        // completed.
        captureHelper.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        captureHelper.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        captureHelper.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        captureHelper.onTouchEvent(event);

        return super.onTouchEvent(event);
    }

    /**
     * Returning false leaves the decoded text unconsumed here, so nothing in this class acts on
     * live camera results.
     */
    @Override
    public boolean onResultCallback(String result) {
        return false;
    }
}
