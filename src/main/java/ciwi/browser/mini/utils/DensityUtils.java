/*
 * Converts dp to pixels using the screen density.
 */
package ciwi.browser.mini.utils;

import android.content.Context;

public class DensityUtils {

    /**
     * dp to whole pixels for this screen, rounded.
     */
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds half up for positive values: 3 dp at density 2.75
        // gives 8.25, plus 0.5 is 8.75, which truncates to 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
