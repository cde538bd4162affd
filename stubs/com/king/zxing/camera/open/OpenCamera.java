/**
 * Stand-in for zxing-lite (com.king.zxing), written for this project: an opened camera.
 */
package com.king.zxing.camera.open;

import android.hardware.Camera;

public class OpenCamera {

    public Camera camera;

    public Camera getCamera() {
        return camera;
    }
}
