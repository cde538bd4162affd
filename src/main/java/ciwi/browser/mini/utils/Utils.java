/*
 * Small helpers: permission checks, a PNG round trip for bitmaps, reading the app's night-mode
 * preference, and readable byte sizes.
 */
package ciwi.browser.mini.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.content.ContextCompat;

import ciwi.browser.mini.R;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

public class Utils {

    /**
     * True only when every one of the permissions is granted.
     */
    public static boolean checkPermissions(Context context, String[] permissions) {
        // An empty array passes trivially: the loop never runs and true is returned.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * PNG bytes of the bitmap, as stored in Shortcut.icon.
     */
    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality 100 has no effect. Bytes2Bitmap decodes these bytes
        // back.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static Bitmap Bytes2Bitmap(byte[] bytes) {
        // Returns null when the bytes are not a decodable image. A null array throws at
        // bytes.length.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * The app's own night flag, which MainActivity flips on "switch_night_mode". The system's
     * dark theme plays no part.
     */
    public static boolean isNightMode(Context context) {
        // Defaults to false when the key was never written.
        return context.getSharedPreferences(context.getString(R.string.pref_file_name), Context.MODE_PRIVATE)
                .getBoolean(context.getString(R.string.pref_key_night_mode), false);
    }

    /**
     * A byte count as text: "512B", "1.50KB", "2.25MB", "1.02GB".
     */
    public static String getPrintSize(long size) {
        // Each step divides by 1024 and stops at the first unit where the value stays under 1024.
        // So 1023 prints "1023B", and 1536 gives 1.5, printed "1.50KB".
        if (size < 1024) {
            return size + "B";
        }
        double value = size / 1024.0;
        if (value < 1024) {
            // Locale.US keeps the decimal separator a dot in every device locale.
            return String.format(Locale.US, "%.2fKB", value);
        }
        value = value / 1024;
        if (value < 1024) {
            return String.format(Locale.US, "%.2fMB", value);
        }
        // GB is the largest unit, so very large sizes print as many GB: 2^50 bytes gives
        // "1048576.00GB".
        return String.format(Locale.US, "%.2fGB", value / 1024);
    }
}
