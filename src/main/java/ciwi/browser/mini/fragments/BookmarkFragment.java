/*
 * Lists Bookmark rows read from LitePal, newest first, in either a bookmark mode or a history mode
 * chosen by the type argument. In history mode it adds a date header item before each new day. The
 * nested host must be a BookmarkHistoryFragment: taps pass urls to it, and edit mode toggles its
 * status. A long press enters selection mode, and the delete button then removes the checked rows;
 * outside that mode it removes every row. The list is built when the view is created and rebuilt
 * each time the fragment is shown again.
 */
package ciwi.browser.mini.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ciwi.browser.mini.R;
import ciwi.browser.mini.adapters.BookmarkAdapter;
import ciwi.browser.mini.models.Bookmark;
import ciwi.browser.mini.models.CheckItemMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public class BookmarkFragment extends Fragment {

    /**
     * Either "history" or another value for plain bookmarks; set from arguments in onCreate and
     * read by initList and initData.
     */
    public String type;
    public RecyclerView recyclerView;
    public BookmarkAdapter adapter;
    public List<Bookmark> bookmarks;
    public Context context;
    public TextView deleteText;
    public RelativeLayout noItemLayout, deleteLayout;
    /**
     * deleteAll picks what the delete button does: true outside selection mode, false after a long
     * press.
     */
    public boolean deleteAll = true, viewCreated=false;

    public BookmarkFragment(){
    }

    /**
     * Leaves selection mode and restores the delete-all label, so the next delete confirmation
     * wipes every row again.
     */
    public void closeChoose(){
        adapter.setEditing(false);
        adapter.notifyDataSetChanged();
        deleteText.setText(R.string.delete_all);
        deleteAll = true;
    }

    public static BookmarkFragment newInstance(String type) {
        BookmarkFragment fragment = new BookmarkFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requires bookmarks to be a fresh list and recyclerView to exist, since initList appends to
     * it in history mode. The listeners read the bookmarks field when they fire, so they follow
     * the list that refreshData swaps in.
     */
    public void initData() {
        initList();
        if (bookmarks != null) {
            adapter = new BookmarkAdapter(bookmarks, context);
            // Only the bookmark mode allows editing entries.
            adapter.setEditable(!type.equals("history"));
            recyclerView.setAdapter(adapter);

            adapter.setOnItemClickListener(new BookmarkAdapter.OnItemClickListener() {
                @Override
                public void onClick(View view, BookmarkAdapter.ViewName viewName, int position) {
                    Bookmark b = bookmarks.get(position);
                    // Header items and taps made while selecting don't open a url; the cast
                    // assumes this fragment sits inside a BookmarkHistoryFragment.
                    if (!adapter.isEditing() && !b.isItemTitle()) {
                        BookmarkHistoryFragment bookmarkHistoryFragment = (BookmarkHistoryFragment) getParentFragment();
                        Log.i("bookmark", bookmarkHistoryFragment.getClass() + "");
                        bookmarkHistoryFragment.clickBookmark(b.getUrl());
                    }

                    // A tap on the edit control also opens the edit dialog, whatever mode the
                    // adapter is in.
                    if (viewName.equals(BookmarkAdapter.ViewName.EDIT)) {
                        EditBookmark editBookmark = EditBookmark.newInstance(getString(R.string.edit_bookmark_title), b);
                        editBookmark.show(getFragmentManager(), "edit_bookmark_fragment");
                    }
                }
            });

            adapter.setOnItemLongClickListener(new BookmarkAdapter.OnItemLongClickListener() {
                @Override
                public void onClick(int position) {
                    // A long press made while already selecting does nothing.
                    if (!adapter.isEditing()) {
                        // Announces a selection count of zero to other subscribers at the start of
                        // selection.
                        EventBus.getDefault().post(new CheckItemMessage(0));
                        adapter.setEditing(true);
                        adapter.notifyDataSetChanged();
                        BookmarkHistoryFragment bookmarkHistoryFragment = (BookmarkHistoryFragment) getParentFragment();
                        if(bookmarkHistoryFragment!=null)
                            bookmarkHistoryFragment.changeStatus(true);
                        deleteText.setText(R.string.delete);
                        // From here the delete button removes only the checked rows.
                        deleteAll = false;
                    }

                }
            });
        }
    }

    public void update(){
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns without touching the list when no type was given. Bookmark mode replaces the list
     * with the query result. History mode appends to the existing list, inserting a header
     * whenever the formatted day changes: rows from day A, A, then B become header A, row, row,
     * header B, row.
     */
    public void initList() {
        if (type == null) {
            return;
        }
        List<Bookmark> list = LitePal.order("createdat desc").find(Bookmark.class);
        if (type.equals("history")) {
            String date = "";
            Bookmark b = null;
            for (Bookmark bookmark : list) {
                // The rows arrive newest first, so equal days are adjacent and each day gets
                // exactly one header.
                if (!new SimpleDateFormat("yyyy-MM-dd").format(bookmark.getCreatedAt()).equals(date)) {
                    // The header reuses the row's timestamp only so the adapter can show its date;
                    // it is never saved.
                    b = new Bookmark();
                    b.setCreatedAt(bookmark.getCreatedAt());
                    b.setItemTitle(true);
                    bookmarks.add(b);

                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    date = simpleDateFormat.format(b.getCreatedAt());
                    bookmarks.add(bookmark);
                } else {
                    bookmarks.add(bookmark);
                }
            }
        } else {
            bookmarks = list;
            Log.i("bookmark", "bookmark s=" + list.size());
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for building the layout manager, adapter and dialog; cleared again in onDetach.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("bookmark", "create view");
        return inflater.inflate(R.layout.fragment_bookmark, container, false);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i("bookmark", "hidden changed");
        // Rebuilds the list each time the fragment is shown again, from a fresh list as in
        // onViewCreated.
        if(hidden==false){
            bookmarks = new ArrayList<>();
            initData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("bookmark", "hidden changed2 visible="+isVisibleToUser);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        deleteLayout = view.findViewById(R.id.bt_delete);
        recyclerView = view.findViewById(R.id.bookmark_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // initList appends in history mode, so it must start from an empty list.
        bookmarks = new ArrayList<>();
        initData();

        TextView textView = view.findViewById(R.id.empty_txt);
        textView.setText(R.string.no_bookmark);
        deleteText = view.findViewById(R.id.delete_bookmark);
        noItemLayout = view.findViewById(R.id.no_item_layout);
        // With no rows the empty notice shows and the whole delete bar is hidden.
        if(bookmarks.size()==0){
            noItemLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.GONE);
        }
        else{
            noItemLayout.setVisibility(View.GONE);
            deleteText.setVisibility(View.VISIBLE);
        }
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(context)
                        .setTitle(getString(R.string.delete_confirm_title))
                        .setMessage(getString(R.string.delete_confirm_msg))
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Removes every Bookmark row in the table, whatever type this fragment
                        // shows.
                        if (deleteAll) {
                            LitePal.deleteAll(Bookmark.class);
                            bookmarks.clear();
                        } else {
                            // Walks backwards so removing an item doesn't shift the indices still
                            // to be visited.
                            for (int j = bookmarks.size(); --j >= 0; ) {
                                Bookmark b = bookmarks.get(j);
                                if (b.isChecked()) {
                                    LitePal.delete(Bookmark.class, b.getId());
                                    bookmarks.remove(b);
                                }
                            }
                            // remove date titles that no longer have any entries under them
                            for (int j = bookmarks.size(); --j >= 0; ) {
                                Bookmark b = bookmarks.get(j);
                                // Clears every check mark so the next selection starts empty.
                                b.setChecked(false);

                                if (j == bookmarks.size() - 1 && b.isItemTitle()) { // b is last element and itemtitle
                                    bookmarks.remove(b);
                                } else if (b.isItemTitle() && bookmarks.get(j + 1).isItemTitle()) { // b is item title and the following element too
                                    bookmarks.remove(b);
                                }
                            }
                        }
                        // closeChoose also puts deleteAll back to true, so later deletes wipe all
                        // rows until another long press.
                        closeChoose();
                        adapter.notifyDataSetChanged();
                        // An emptied list shows the empty notice and hides the delete button.
                        if(bookmarks.size()==0){
                            noItemLayout.setVisibility(View.VISIBLE);
                            deleteText.setVisibility(View.GONE);
                        }
                        BookmarkHistoryFragment bookmarkHistoryFragment = (BookmarkHistoryFragment) getParentFragment();
                        if(bookmarkHistoryFragment!=null)
                            bookmarkHistoryFragment.changeStatus(false);
                    }
                }).show();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment holds no reference to the activity after detaching.
        context = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("bookmark", "on start");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("bookmark", "on stop");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("bookmark", "on resume");
    }


    /**
     * Clears the old list, which the adapter still holds, before building a new one for initList.
     * The adapter is then pointed at the new list so both share the same items.
     */
    public void refreshData() {
        bookmarks.clear();
        bookmarks = new ArrayList<>();
        initList();
        adapter.bookmarks = bookmarks;

        adapter.notifyDataSetChanged();
    }
}
