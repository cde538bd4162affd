/**
 * Stand-in for zxing-lite (com.king.zxing), written for this project: an opened camera. The
 * camera is a device, so none is ever opened here.
 */
package com.king.zxing.camera.open;

import android.hardware.Camera;

public class OpenCamera {

    public Camera getCamera() {
        return null;
    }
}
