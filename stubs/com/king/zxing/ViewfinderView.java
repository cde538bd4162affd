/**
 * Stand-in for zxing-lite (com.king.zxing), written for this project: the scan frame over the
 * camera preview, here a plain view.
 */
package com.king.zxing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ViewfinderView extends View {

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
