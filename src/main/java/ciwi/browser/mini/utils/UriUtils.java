/*
 * Resolves the result Intent of an image pick to a file path. A file URI gives the path directly;
 * other URIs ask the content resolver for the media DATA column. Callers use the single INSTANCE.
 */
package ciwi.browser.mini.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtils {

    public static final UriUtils INSTANCE = new UriUtils();

    /**
     * The file path of the image a gallery pick returned, or null when it has none.
     */
    public String getImagePath(Context context, Intent data) {
        Uri uri = data.getData();
        if (uri == null) {
            return null;
        }
        // A file: URI already carries the path, so no query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Only the first row's DATA column is read. A null cursor or an empty one leaves path
        // null.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
