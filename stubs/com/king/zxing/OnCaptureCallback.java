/**
 * Stand-in for zxing-lite (com.king.zxing), written for this project: receives a scan result.
 */
package com.king.zxing;

public interface OnCaptureCallback {

    /**
     * @return true when the result is consumed; false leaves it to CaptureHelper
     */
    boolean onResultCallback(String result);
}
