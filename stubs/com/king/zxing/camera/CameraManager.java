/**
 * Stand-in for zxing-lite (com.king.zxing), written for this project: no camera is opened, so
 * getOpenCamera stays null.
 */
package com.king.zxing.camera;

import com.king.zxing.camera.open.OpenCamera;

public class CameraManager {

    public OpenCamera getOpenCamera() {
        return null;
    }
}
