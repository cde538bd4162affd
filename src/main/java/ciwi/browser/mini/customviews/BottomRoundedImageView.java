/*
 * Image view that clips its content to a rectangle with only the two bottom corners rounded. The
 * radii array starts with placeholder values and init overwrites the bottom entries with 8dp
 * converted to pixels. Each draw builds a rounded-rect path from the view's current size and clips
 * the canvas before the image is drawn.
 */
package ciwi.browser.mini.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import ciwi.browser.mini.utils.DensityUtils;

/**
 * 只有底部两个角是圆弧
 */
public class BottomRoundedImageView extends AppCompatImageView {

    /**
     * Path.addRoundRect reads four x/y pairs in the order top-left, top-right, bottom-right,
     * bottom-left; the zeros keep the top corners square.
     */
    public float[] radii = {0, 0, 0, 0, 20, 20, 20, 20};

    public BottomRoundedImageView(Context context) {
        super(context);
        init(context);
    }

    public BottomRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context){
        // Switches to software rendering on KitKat and earlier so the path clip in onDraw is
        // applied by a software canvas.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        //底部两个角的圆角
        float bottomRadius = DensityUtils.dip2px(context, 8);
        // Indices 4 to 7 are the x and y radii of the bottom-right and bottom-left corners.
        radii[4] = bottomRadius;
        radii[5] = bottomRadius;
        radii[6] = bottomRadius;
        radii[7] = bottomRadius;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // A new path is built on every draw, so a changed size is picked up without tracking
        // layout.
        Path path = new Path();
        final int width = getWidth();// 获取宽度
        final int height = getHeight();// 获取高度
        RectF rect = new RectF(0, 0, width, height);
        path.addRoundRect(rect, radii, Path.Direction.CW);
        // Clipping has to happen before super.onDraw, because only drawing done after the clip is
        // limited to the rounded shape.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
