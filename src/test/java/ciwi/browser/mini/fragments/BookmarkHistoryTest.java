/*
 * Tests the bookmark and history lists that are reached from the bottom menu. Rows come either
 * from LitePal records saved directly or from pages opened in the tab. Helpers open the list on
 * one page of the fragment's pager, find rows by adapter position in the RecyclerView and accept
 * the confirm dialog through its positive button. Ages are milliseconds before now, and they set
 * both the newest-first order and the day headers of history. Helpers that change the UI end with
 * idle, so the list is laid out before rows are looked up.
 */
package ciwi.browser.mini.fragments;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import ciwi.browser.mini.AppTestBase;
import ciwi.browser.mini.R;
import ciwi.browser.mini.models.Bookmark;
import ciwi.browser.mini.models.History;

import org.junit.Test;
import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BookmarkHistoryTest extends AppTestBase {

    /** Opens Bookmarks/History from the menu on the given page (0 history, 1 bookmarks). */
    private View openList(int page) {
        menuItem(1);
        // The page is chosen after the menu has opened the screen; idle lets that page create its
        // view before getView is read.
        activity.bookmarkHistoryFragment.viewPager.setCurrentItem(page);
        idle();
        return page == 0 ? activity.bookmarkHistoryFragment.historyFragment.getView()
                : activity.bookmarkHistoryFragment.bookmarkFragment.getView();
    }

    private static View row(View page, int position) {
        RecyclerView list = page.findViewById(R.id.bookmark_list);
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so
        // callers ask only for rows already on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void longPress(View view) {
        view.performLongClick();
        idle();
    }

    private static int rows(View page) {
        return ((RecyclerView) page.findViewById(R.id.bookmark_list)).getAdapter().getItemCount();
    }

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000, computed in long because the first
     * factor is long.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * Uses the latest dialog shown, so this must run right after the action that asks for
     * confirmation.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static <T extends LitePalSupport> T saved(T row) {
        row.save();
        return row;
    }

    private static Bookmark bookmark(String title, String url, long age) {
        Bookmark b = new Bookmark();
        b.setTitle(title);
        b.setUrl(url);
        // An age of 60000 dates the row one minute back; an age of 0 dates it now, making it the
        // newest.
        b.setCreatedAt(new Date(System.currentTimeMillis() - age));
        return saved(b);
    }

    private static History history(String title, String url, long age) {
        History h = new History();
        h.setTitle(title);
        h.setUrl(url);
        h.setCreatedAt(new Date(System.currentTimeMillis() - age));
        return saved(h);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.bookmark_title)).getText().toString();
    }

    @Test
    public void bookmarkAddedOnceListedAndOpened() {
        launch();
        openPage("http://127.0.0.1/one", "Page one");
        menuItem(0);
        // The same page is added twice; the stored count stays at 1.
        menuItem(0);
        // The second add of the same URL only tells the user.
        assertEquals(activity.getString(R.string.bookmark_existed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, LitePal.findAll(Bookmark.class).size());
        openPage("http://127.0.0.1/two", "Page two");
        menuItem(0);

        // Newest first; a tap opens the bookmark in the tab.
        View page = openList(1);
        // Position 0 holds the newest bookmark, Page two, so position 1 is Page one, whose tap
        // must load its URL.
        assertEquals("Page two", title(row(page, 0)));
        click(row(page, 1));
        assertTrue(browser().isVisible());
        assertEquals("http://127.0.0.1/one", browser().getUrl());
    }

    @Test
    public void bookmarkEditedThenCheckedAndAllDeleted() {
        launch();
        // This bookmark is a minute older, so Page two sorts to position 0 and is the one renamed.
        bookmark("Page one", "http://127.0.0.1/one", 60000);
        bookmark("Page two", "http://127.0.0.1/two", 0);
        View page = openList(1);

        // Long-press enters choose mode; the edit icon opens EditBookmark.
        longPress(row(page, 0));
        click(row(page, 0).findViewById(R.id.bookmark_edit));
        EditBookmark edit = (EditBookmark) activity.bookmarkHistoryFragment.getChildFragmentManager().findFragmentByTag("edit_bookmark_fragment");
        edit.nameEdit.setText("Renamed");
        click(edit.getView().findViewById(R.id.confirm));
        // The rename is checked both in the stored row, found by URL, and in the visible list.
        assertEquals("Renamed", LitePal.where("url=?", "http://127.0.0.1/two").findFirst(Bookmark.class).getTitle());
        assertEquals("Renamed", title(row(page, 0)));

        // Long-pressing again and checking only that row means the first delete removes just Page
        // two's row, now Renamed.
        longPress(row(page, 0));
        click(row(page, 0).findViewById(R.id.checkbox));
        click(page.findViewById(R.id.delete_bookmark));
        confirm();
        List<Bookmark> left = LitePal.findAll(Bookmark.class);
        assertEquals(1, left.size());
        assertEquals("Page one", left.get(0).getTitle());
        // With nothing checked, the same delete button clears every remaining bookmark after a
        // second confirmation.
        click(page.findViewById(R.id.delete_bookmark));
        confirm();
        assertEquals(0, LitePal.findAll(Bookmark.class).size());
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_item_layout).getVisibility());
    }

    @Test
    public void historyListedByDayAndOpened() {
        launch();
        History old = history("Yesterday page", "http://127.0.0.1/old", DAY);
        openPage("http://127.0.0.1/a", "Page A");
        openPage("http://127.0.0.1/b", "Page B");

        // [today, B, A, yesterday, old]
        View page = openList(0);
        // Headers are compared in yyyy-MM-dd form, using the default locale and time zone.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Five rows: today's header, Page B, Page A, the older day's header and then the saved
        // row.
        assertEquals(5, rows(page));
        assertEquals(day.format(new Date()), ((TextView) row(page, 0).findViewById(R.id.section_title)).getText().toString());
        assertEquals("Page B", title(row(page, 1)));
        assertEquals(day.format(old.getCreatedAt()), ((TextView) row(page, 3).findViewById(R.id.section_title)).getText().toString());
        // Position 2 is Page A.
        click(row(page, 2));
        assertEquals("http://127.0.0.1/a", browser().getUrl());
        // the closed screen takes its pages with it
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof HistoryFragment));
    }

    @Test
    public void historyCheckedDeletedThenAllCleared() {
        launch();
        history("Old", "http://127.0.0.1/old", DAY);
        history("New", "http://127.0.0.1/new", 0);
        View page = openList(0);

        // Deleting the only entry of a day drops its header too: [today, New].
        longPress(row(page, 3));
        // Before the delete the list is [today, New, older day, Old], so position 3 is Old.
        click(row(page, 3).findViewById(R.id.checkbox));
        click(page.findViewById(R.id.delete_bookmark));
        confirm();
        assertEquals(2, rows(page));
        assertEquals("New", LitePal.findAll(History.class).get(0).getTitle());

        click(page.findViewById(R.id.delete_bookmark));
        confirm();
        assertEquals(0, LitePal.findAll(History.class).size());
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_item_layout).getVisibility());
    }

    @Test
    public void checksStayOnTheirRowsWhileTheListScrolls() {
        launch();
        for (int i = 0; i < 40; i++) {
            // Forty rows, each i × 1000 ms old, so Page 0 is the newest; with their header the
            // list has 41 positions and 40 is the last.
            history("Page " + i, "http://127.0.0.1/" + i, i * 1000L);
        }
        View page = openList(0);
        longPress(row(page, 1));
        click(row(page, 1).findViewById(R.id.checkbox));
        RecyclerView list = page.findViewById(R.id.bookmark_list);
        // Scrolling to the end and back lets row views be reused, so the check must follow the
        // item and not the recycled view.
        list.scrollToPosition(40);
        idle();
        list.scrollToPosition(0);
        idle();
        assertTrue(((CheckBox) row(page, 1).findViewById(R.id.checkbox)).isChecked());
        // The toolbar title counts the checked items, here one.
        assertEquals("1 selected", ((TextView) activity.findViewById(R.id.common_toolbar_title)).getText().toString());
    }
}
