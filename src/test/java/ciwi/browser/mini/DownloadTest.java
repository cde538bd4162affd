/*
 * Drives the app's download flow end to end against a local MockWebServer and the real
 * FileDownloader engine running in the test process. Each test launches the activity, binds the
 * downloader service through Robolectric, starts a download from a page's download listener or
 * script interface, confirms it in the dialog, then polls the LitePal DownloadFile rows while
 * advancing the main looper until the expected status appears. The downloads list is then driven
 * through its RecyclerView rows and the clear dialog. The file server is started before every test
 * and shut down after it, and the downloader service is unbound then as well.
 */
package ciwi.browser.mini;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ciwi.browser.mini.fragments.BrowserFragment;
import ciwi.browser.mini.fragments.DownloadConfirmDialog;
import ciwi.browser.mini.models.DownloadFile;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Downloads through the real FileDownloader, from a file server on this machine. */
public class DownloadTest extends AppTestBase {
    /**
     * 3000 bytes, which the app shows as 2.93KB (3000 / 1024 = 2.9297, rounded to two places);
     * this body is served for every path not under /slow/.
     */
    private final byte[] small = new byte[3000];
    /**
     * 409,600 bytes; throttled to 16 KiB per 50 ms it takes 25 chunks, about 1.25 s, so a pause
     * click can land before the download ends.
     */
    private final byte[] big = new byte[400 * 1024];
    /**
     * Recreated for each test, so every test gets its own port and URLs.
     */
    private MockWebServer files;

    @Before
    public void startFileServer() throws Exception {
        files = new MockWebServer();
        files.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only /slow/ paths get the big throttled body, and they carry no
                // Content-Disposition header.
                if (request.getPath().startsWith("/slow/")) {
                    return serve(request, big).throttleBody(16 * 1024, 50, TimeUnit.MILLISECONDS);
                }
                // Every other path gets the small body with the server naming it clip.mp4; the
                // video-button test reads that name from here.
                return serve(request, small)
                        .setHeader("Content-Disposition", "attachment; filename=\"clip.mp4\"");
            }
        });
        files.start();
    }

    @After
    public void stopFileServer() throws Exception {
        // the next test binds its own service
        FileDownloader.getImpl().unBindService();
        files.shutdown();
    }

    /** Answers like a web server: a Range request gets 206 and Content-Range. */
    private static MockResponse serve(RecordedRequest request, byte[] body) {
        // Without a Range header the whole body goes out with the default 200 status.
        MockResponse response = new MockResponse().setHeader("Content-Type", "video/mp4");
        int from = 0, to = body.length - 1;
        String range = request.getHeader("Range");
        if (range != null) {
            // The -1 limit keeps a trailing empty string, so an open range like bytes=1000- still
            // yields two parts instead of failing on ends[1].
            String[] ends = range.substring("bytes=".length()).split("-", -1);
            from = Integer.parseInt(ends[0]);
            // Example: bytes=1000- on the 3000-byte body gives from 1000 and to 2999,
            // Content-Range bytes 1000-2999/3000 and a 2000-byte body.
            to = ends[1].isEmpty() ? to : Integer.parseInt(ends[1]);
            response.setResponseCode(206).setHeader("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        }
        // The length is to - from + 1 because both ends of a byte range are inclusive.
        return response.setBody(new Buffer().write(body, from, to - from + 1));
    }

    /**
     * The host's part (also used by PageToolsTest): Android binds the manifest's
     * FileDownloadService, grants the storage permission the user allows and has disk space;
     * Robolectric must be told.
     */
    static void bindDownloader(Application app) {
        Class<FileDownloadService.SeparateProcessService> service = FileDownloadService.SeparateProcessService.class;
        // The service is created in this process and its binder is taken straight from onBind.
        IBinder binder = Robolectric.buildService(service).create().get().onBind(new Intent(app, service));
        // Registers that binder, so when the app binds this component Robolectric hands it back at
        // once.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service), binder);
        // One process here: the service's snapshots go to the app side's gate, as over IPC.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The external storage directory reports 100,000 blocks in all, with 50,000 free and
        // 50,000 available, so a free-space check there finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
    }

    /**
     * Binding must follow launch, because it needs the running activity's Application.
     */
    private void launchWithDownloader() {
        launch();
        bindDownloader(activity.getApplication());
    }

    /** FileDownloader posts its callbacks to the main looper with short delays: let the clock run. */
    static void runDownloads(BooleanSupplier done) throws InterruptedException {
        // Each pass sleeps 50 ms of real time for the downloader's worker threads, then advances
        // the looper 50 ms for its posted callbacks; at most 100 passes, about 5 s of each.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Fails the test if the condition still does not hold after the last pass.
        assertTrue(done.getAsBoolean());
    }

    private DownloadConfirmDialog confirmDialog() {
        // Null until a fragment has been added under the dl_confirm tag.
        return (DownloadConfirmDialog) activity.getSupportFragmentManager().findFragmentByTag("dl_confirm");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void showDownloads() {
        // Builds the same bundle the bottom menu sends for its show-downloads entry, then advances
        // the looper so the fragment can attach.
        Bundle show = new Bundle();
        show.putString("from", "bottom_dialog_fragment");
        show.putString("action", "show_download_fragment");
        activity.onFragmentInteraction(show);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private View row(int position) {
        // Advancing the looper first lets the RecyclerView lay out its rows; a position that is
        // not laid out has no view holder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity.downloadFragment.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A page starts a download (the WebView's DownloadListener) and the user confirms it. */
    private int downloadFromPage(String path, String disposition, String mimeType, long size) {
        // Any page from the local server will do; the download starts from the listener, not from
        // the page.
        WebView webView = openPage(files.url("/page.html").toString(), null);
        shadowOf(webView).getDownloadListener().onDownloadStart(files.url(path).toString(), "UA", disposition, mimeType, size);
        idle();
        // The row read next must exist once the confirm click returns.
        click(confirmDialog().getView().findViewById(R.id.confirm));
        // onlyRow asserts exactly one row, so this helper expects an empty table beforehand.
        return onlyRow().getTaskId();
    }

    private static int status(int taskId) {
        List<DownloadFile> rows = LitePal.where("taskid=?", String.valueOf(taskId)).find(DownloadFile.class);
        // -9 is returned when no row exists yet; no wait condition asks for it, so a wait keeps
        // polling.
        return rows.isEmpty() ? -9 : rows.get(0).getStatus();
    }

    private DownloadFile onlyRow() {
        List<DownloadFile> rows = LitePal.findAll(DownloadFile.class);
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    @Test
    public void pageDownloadIsConfirmedDownloadedListedAndOpened() throws Exception {
        launchWithDownloader();
        WebView webView = openPage(files.url("/page.html").toString(), null);
        // The page reports 3000 bytes, which the dialog shows without fetching anything.
        shadowOf(webView).getDownloadListener().onDownloadStart(files.url("/get?id=7").toString(), "UA",
                "attachment; filename=\"report.pdf\"", "application/pdf", 3000);
        idle();
        // The name comes from the disposition, not from the /get?id=7 path.
        assertEquals("report.pdf", confirmDialog().fileNameEdit.getText().toString());
        assertEquals("2.93KB", text(confirmDialog().getView(), R.id.dl_file_size));

        click(confirmDialog().getView().findViewById(R.id.confirm));
        int taskId = onlyRow().getTaskId();
        // Waits for status 2; after it the file on disk must hold all 3000 bytes.
        runDownloads(() -> status(taskId) == 2);
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/report.pdf");
        assertEquals(3000, saved.length());

        showDownloads();
        View row = row(0);
        assertEquals("report.pdf", text(row, R.id.file_name));
        assertEquals("2.93KB", text(row, R.id.saved_size));
        assertEquals("2.93KB", text(row, R.id.file_size));
        // A finished row's button reads Open.
        assertEquals("Open", text(row, R.id.dl_operate_btn));
        click(row.findViewById(R.id.dl_operate_btn));
        // The started activity carries the view intent in its EXTRA_INTENT, as a chooser intent
        // does.
        Intent view = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The intent points at the saved file under Download, typed with the page's MIME type.
        assertTrue(view.getData().getPath().endsWith("/Download/report.pdf"));

        // "Delete files too" ticked, then cancelled: clearing later keeps the file.
        click(R.id.dl_clear);
        // The clear dialog offers the delete-files choice as list item 0.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(0), 0, 0);
        // Cancel drops the tick, so the second clear below runs with it off.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        click(R.id.dl_clear);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The rows are gone, but the saved file remains.
        assertTrue(LitePal.findAll(DownloadFile.class).isEmpty());
        assertTrue(saved.exists());
    }

    @Test
    public void videoButtonReadsNameAndSizeFromTheServer() throws Exception {
        launchWithDownloader();
        // The /watch path only puts a page on screen; what matters is the URL handed to the
        // interface.
        WebView webView = openPage(files.url("/watch").toString(), null);
        // the page's script calls window.__viddl.dl(video.src)
        BrowserFragment.AndroidInterface viddl = (BrowserFragment.AndroidInterface) shadowOf(webView).getJavascriptInterface("__viddl");
        // The blob: prefix is added here; the dialog's URL below is expected without it.
        viddl.dl("blob:" + files.url("/v/12345"));
        // meanwhile the user opens the downloads list, still empty
        showDownloads();
        // The dialog appears only after the app has asked the server for name and size, so the
        // test waits for it instead of idling once.
        waitFor(() -> confirmDialog() != null && confirmDialog().getView() != null);

        // clip.mp4 and 3000 bytes come from the server's header and body, since the script passed
        // nothing but a URL.
        assertEquals("clip.mp4", confirmDialog().fileNameEdit.getText().toString());
        assertEquals("2.93KB", text(confirmDialog().getView(), R.id.dl_file_size));
        assertEquals(files.url("/v/12345").toString(), confirmDialog().url);

        // the confirmed download shows in that list
        click(confirmDialog().getView().findViewById(R.id.confirm));
        int taskId = onlyRow().getTaskId();
        runDownloads(() -> status(taskId) == 2);
        assertEquals("clip.mp4", text(row(0), R.id.file_name));
        // The list opened before the download now hides its empty-state layout.
        assertEquals(View.GONE, activity.findViewById(R.id.no_item_layout).getVisibility());
    }

    @Test
    public void pauseAndResumeFromTheDownloadsList() throws Exception {
        launchWithDownloader();
        // The /slow/ path gives the throttled 400 KiB body.
        int taskId = downloadFromPage("/slow/movie.mp4", "attachment; filename=movie.mp4", "video/mp4", big.length);
        // Status 1 is reached while the throttled body is still arriving, so the list below opens
        // on a running download.
        runDownloads(() -> status(taskId) == 1);

        showDownloads();
        // A running row's button reads Pause.
        assertEquals("Pause", text(row(0), R.id.dl_operate_btn));
        click(row(0).findViewById(R.id.dl_operate_btn));
        // Waits on FileDownloader's own status for the task, not on the row.
        runDownloads(() -> FileDownloader.getImpl().getStatus(taskId, null) == FileDownloadStatus.paused);
        assertEquals("Resume", text(row(0), R.id.dl_operate_btn));
        // Once paused, the row's stored status is 3.
        assertEquals(3, status(taskId));
        // Only part of the body was saved, so the resume has to continue from an offset.
        assertTrue(onlyRow().getSavedSize() < big.length);

        // A second click on the same button resumes; the file must still end at exactly 409,600
        // bytes.
        click(row(0).findViewById(R.id.dl_operate_btn));
        runDownloads(() -> status(taskId) == 2);
        assertEquals("Open", text(row(0), R.id.dl_operate_btn));
        assertEquals(big.length, new File(Environment.getExternalStorageDirectory(), "Download/movie.mp4").length());
    }

    @Test
    public void deleteCheckedRowAndItsFile() throws Exception {
        launchWithDownloader();
        int taskId = downloadFromPage("/a.pdf", "attachment; filename=a.pdf", "application/pdf", 3000);
        runDownloads(() -> status(taskId) == 2);
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/a.pdf");
        assertTrue(saved.exists());

        showDownloads();
        // Back leaves choose mode.
        row(0).performLongClick();
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        // Choose mode shows a close control and replaces the toolbar title; back must undo both.
        assertEquals(View.GONE, activity.findViewById(R.id.common_close_choose).getVisibility());
        assertEquals(activity.getString(R.string.dl_title), text(activity.downloadFragment.getView(), R.id.common_toolbar_title));

        row(0).performLongClick();
        // Ticking the row's checkbox makes the toolbar title count the selection.
        click(row(0).findViewById(R.id.dl_item_checkbox));
        assertEquals("1 selected", text(activity.downloadFragment.getView(), R.id.common_toolbar_title));
        click(R.id.dl_clear);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(LitePal.findAll(DownloadFile.class).isEmpty());
        // Unlike the cancelled case in the first test, deleting a checked row removes its file as
        // well.
        assertFalse(saved.exists());
        // With no rows left the empty-state layout shows again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_item_layout).getVisibility());
    }
}
