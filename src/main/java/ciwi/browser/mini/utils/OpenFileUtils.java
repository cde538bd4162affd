/*
 * Maps a MIME type to a coarse file kind by prefix matching. It also hands a file on disk to
 * another app through a content URI. openAndroidFile needs the path to lie under a root of the
 * named FileProvider, because getUriForFile rejects other paths.
 */
package ciwi.browser.mini.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

public class OpenFileUtils {

    /**
     * The kind of file for the download list's icon: "video", "image", "audio", "apk", "doc",
     * "mht", or "" for anything else, a null type included.
     */
    public static String getFileType(String mimeType) {
        if (mimeType == null) {
            return "";
        }
        // Lower-cased once so "Video/MP4" matches like "video/mp4". The checks run in order and
        // the first prefix that fits wins, so every "text/" type is "doc".
        mimeType = mimeType.toLowerCase(Locale.ROOT);
        if (mimeType.startsWith("video/")) {
            return "video";
        } else if (mimeType.startsWith("image/")) {
            return "image";
        } else if (mimeType.startsWith("audio/")) {
            return "audio";
        } else if (mimeType.startsWith("application/vnd.android.package-archive")) {
            return "apk";
        } else if (mimeType.startsWith("message/rfc822") || mimeType.startsWith("multipart/related")) {
            return "mht";
        } else if (mimeType.startsWith("text/") || mimeType.startsWith("application/pdf")
                || mimeType.startsWith("application/msword") || mimeType.startsWith("application/vnd.ms-")
                || mimeType.startsWith("application/vnd.openxmlformats-officedocument")) {
            return "doc";
        }
        return "";
    }

    /**
     * Lets the user open the file in another app. The file is shared through the manifest's
     * FileProvider "<package>.fileprovider", whose res/xml/file_paths covers the external Download
     * folder. The chooser also tells the user when no app can open it.
     */
    public static void openAndroidFile(Context context, String path, String mimeType) {
        // Throws IllegalArgumentException when the path lies outside every root configured for
        // that authority.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        // Without this flag the receiving app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A null title lets the system use its default chooser title.
        context.startActivity(Intent.createChooser(intent, null));
    }
}
