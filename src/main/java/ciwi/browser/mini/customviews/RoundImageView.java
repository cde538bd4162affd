/*
 * Image view that clips its content to a rectangle with all four corners rounded. onLayout records
 * the view size in width and height, and onDraw traces the outline with straight edges and
 * quadratic corners of radius 8dp in pixels. It clips only when the size is at least the radius.
 */
package ciwi.browser.mini.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import ciwi.browser.mini.utils.DensityUtils;

public class RoundImageView extends AppCompatImageView {

    /**
     * Replaced in init by 8dp converted to pixels.
     */
    public float radius = 12;
    /**
     * Zero until the first layout, which keeps onDraw from clipping before a size is known.
     */
    public float width, height;

    public RoundImageView(Context context) {
        // Goes through the two-argument constructor, so init runs once per constructor along the
        // chain; each run sets the same layer type and radius.
        this(context, null);
        init(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        //圆角半径
        radius = DensityUtils.dip2px(context, 8);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Skips the clip for views smaller than the radius, where the corner curves would overlap.
        if (width >= radius && height > radius) {
            Path path = new Path();
            // Each corner is a quadratic curve through the rectangle's corner point; with radius
            // 24 and a 100 by 60 view the top edge runs from x 24 to 76, then curves to (100, 24).
            path.moveTo(radius, 0);
            path.lineTo(width - radius, 0);
            path.quadTo(width, 0, width, radius);
            path.lineTo(width, height - radius);
            path.quadTo(width, height, width - radius, height);
            path.lineTo(radius, height);
            path.quadTo(0, height, 0, height - radius);
            path.lineTo(0, radius);
            path.quadTo(0, 0, radius, 0);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cached here so onDraw doesn't query the size on every frame.
        width = this.getWidth();
        height = this.getHeight();
    }
}
