/*
 * Returns the running app's package name from the given context.
 */
package ciwi.browser.mini.utils;

import android.content.Context;

public class AppUtils {

    /**
     * The app's package name, used in its store link.
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
