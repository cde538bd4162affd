/*
 * Drives HeadResponseCallback directly with hand-built OkHttp responses and reads the
 * DownloadConfirmDialog it leaves on the current BrowserFragment. respond clears the fragment's
 * dialog and sets its parsing flag before each call. It then checks that the callback cleared the
 * flag, so every case also asserts that parsing always ends. The cases cover how a file name is
 * chosen and that a missing Content-Length gives no dialog.
 */
package browser.listener;

import ciwi.browser.mini.AppTestBase;
import ciwi.browser.mini.fragments.BrowserFragment;
import ciwi.browser.mini.fragments.DownloadConfirmDialog;

import org.junit.Test;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.*;

public class HeadResponseCallbackTest extends AppTestBase {

    /** Hands the callback a response with these headers; returns the dialog it prepares, if any. */
    private DownloadConfirmDialog respond(String url, String... headers) {
        // The request URL is needed because the name falls back to it. The status is fixed at 200.
        Response.Builder response = new Response.Builder().request(new Request.Builder().url(url).build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK");
        // headers come as name-value pairs; an odd count throws ArrayIndexOutOfBoundsException at
        // i + 1.
        for (int i = 0; i < headers.length; i += 2) {
            response.addHeader(headers[i], headers[i + 1]);
        }
        BrowserFragment fragment = browser();
        fragment.downloadDialog = null;
        fragment.downloadParsing = true;
        // The Call argument is null, so the callback must work from the response alone.
        new HeadResponseCallback(fragment, url).onResponse(null, response.build());
        assertFalse(fragment.downloadParsing);
        return fragment.downloadDialog;
    }

    private String nameFor(String url, String... headers) {
        return respond(url, headers).getArguments().getString("file_name");
    }

    @Test
    public void fileNameComesFromContentDispositionElseFromTheUrl() {
        launch();
        // The URL fallback decodes %20 and drops the query, so the last case expects "my
        // clip.mp4".
        String url = "http://localhost/media/my%20clip.mp4?token=1";
        assertEquals("a b.pdf", nameFor(url, "Content-Length", "10", "Content-Disposition", "attachment; filename=\"a b.pdf\""));
        assertEquals("v.mp4", nameFor(url, "Content-Length", "10", "Content-Disposition", "inline;filename=v.mp4;size=10"));
        // filename*= is not filename=, so the plain name is kept
        assertEquals("x.bin", nameFor(url, "Content-Length", "10", "Content-Disposition", "attachment; filename=x.bin; filename*=UTF-8''y.bin"));
        // A Content-Disposition without a filename gives an empty name rather than the URL's.
        assertEquals("", nameFor(url, "Content-Length", "10", "Content-Disposition", "attachment"));
        assertEquals("my clip.mp4", nameFor(url, "Content-Length", "10"));
    }

    @Test
    public void sizeAndTypeGoToTheDialogAndNoLengthMeansNoDialog() {
        launch();
        DownloadConfirmDialog dialog = respond("http://localhost/v.mp4", "Content-Length", "2048", "Content-Type", "video/mp4");
        assertEquals(2048, dialog.getArguments().getLong("file_size"));
        assertEquals("video/mp4", dialog.getArguments().getString("mime_type"));
        assertNull(respond("http://localhost/v.mp4", "Content-Type", "video/mp4"));
    }
}
