/*
 * Lists history or bookmark records stored with LitePal, chosen by the "type" argument. initList
 * fills the shared histories list, adding a date header before each new day in "history" mode.
 * initData wraps that list in a HistoryAdapter and sets the click handlers. A long press starts
 * editing and switches the delete button from delete-all to delete-selected. The delete dialog
 * removes records from both the database and the list. closeChoose then resets the state, and the
 * parent BookmarkHistoryFragment is told whether editing is on. histories must be a fresh list
 * before initList runs, because history mode appends to it.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ciwi.browser.mini.R;
import ciwi.browser.mini.adapters.HistoryAdapter;
import ciwi.browser.mini.models.CheckItemMessage;
import ciwi.browser.mini.models.History;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public class HistoryFragment extends Fragment {
    /**
     * "history" groups entries under date headers and makes the adapter non-editable; any other
     * value shows the query result as it is.
     */
    public String type;
    public HistoryAdapter adapter;
    public Context context;
    public RecyclerView recyclerView;
    public List<History> histories;
    public TextView deleteText;
    public RelativeLayout noItemLayout;
    public RelativeLayout deleteLayout;
    /**
     * True means the delete button wipes the whole History table. A long press sets it to false,
     * so only checked items are deleted; closeChoose sets it back to true.
     */
    public boolean deleteAll = true;

    public static HistoryFragment newInstance(String type) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i("bookmark", "create view");
        return inflater.inflate(R.layout.fragment_bookmark, container, false);
    }

    public boolean viewCreated = false;
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        deleteLayout = view.findViewById(R.id.bt_delete);
        deleteText = view.findViewById(R.id.delete_bookmark);
        recyclerView = view.findViewById(R.id.bookmark_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The list must be new and empty here, since initList appends to it in history mode.
        histories = new ArrayList<>();
        initData();
        TextView emptyText = view.findViewById(R.id.empty_txt);
        emptyText.setText(R.string.no_browsing_history);
        noItemLayout = view.findViewById(R.id.no_item_layout);
        // An empty list shows the placeholder and hides the delete bar.
        if (histories.size() == 0) {
            noItemLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.GONE);
        } else {
            noItemLayout.setVisibility(View.GONE);
        }
        deleteText.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
                normalDialog.setTitle(getString(R.string.delete_confirm_title));
                normalDialog.setMessage(getString(R.string.delete_confirm_msg));
                normalDialog.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                normalDialog.setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (deleteAll) {
                                    // This deletes every History row, not only the rows shown.
                                    LitePal.deleteAll(History.class);
                                    histories.clear();
                                } else {
                                    // The loop walks backward so that removing an item does not
                                    // shift the indices still to be visited.
                                    for (int i = histories.size() - 1; i >= 0; i--) {
                                        History h = histories.get(i);
                                        if (h.isChecked()) {
                                            LitePal.delete(History.class, h.getId());
                                            histories.remove(h);
                                        }
                                    }
                                    // This second pass unchecks what is left and removes date
                                    // headers that have no entries. For example, in [H1, a, H2,
                                    // b], deleting b leaves H2 last, so it is removed. Deleting a
                                    // instead leaves H1 directly followed by the header H2, so H1
                                    // is removed and [H2, b] remains.
                                    for (int i = histories.size() - 1; i >= 0; i--) {
                                        History h = histories.get(i);
                                        h.setChecked(false);
                                        if (i == histories.size() - 1 && h.isItemTitle()) {
                                            histories.remove(h);
                                        } else {
                                            //remove empty title
                                            if (h.isItemTitle() && (histories.size() == 1 ||
                                                    histories.get(i+1).isItemTitle())) {
                                                histories.remove(h);
                                            }
                                        }
                                    }
                                }
                                // Leaves editing mode and redraws before the empty check below.
                                closeChoose();
                                adapter.notifyDataSetChanged();
                                if (histories.size() == 0) {
                                    noItemLayout.setVisibility(View.VISIBLE);
                                    deleteText.setVisibility(View.GONE);
                                }
                                BookmarkHistoryFragment bookmarkHistoryFragment = (BookmarkHistoryFragment) getParentFragment();
                                if (bookmarkHistoryFragment != null) {
                                   // Tells the parent that editing has ended.
                                   bookmarkHistoryFragment.changeStatus(false);
                                }
                            }
                        });
                normalDialog.show();
            }
        });
    }

    /**
     * Each call builds a new adapter and new listeners over the current histories list.
     */
    public void initData() {
        initList();
        for (History h: histories) {
            Log.d("history", "url=" + h.getUrl());
        }
        // Needed because in non-history mode initList replaces histories with the query result.
        if (histories != null) {
            adapter = new HistoryAdapter(histories, context);
            adapter.setEditable(type.equals("history") ? false : true);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new HistoryAdapter.OnItemClickListener(){

                @Override
                public void onClick(View view, HistoryAdapter.ViewName viewName, int position) {
                    History history = histories.get(position);
                    // Taps are ignored while editing and on date headers. Other taps hand the URL
                    // to the parent, which must exist, because there is no null check here.
                    if (!adapter.isEditing() && !history.isItemTitle()) {
                        BookmarkHistoryFragment bookmarkHistoryFragment = (BookmarkHistoryFragment) getParentFragment();
                        Log.i("bookmark", "" + bookmarkHistoryFragment.getClass());
                        bookmarkHistoryFragment.clickBookmark(history.getUrl());
                    }
                }
            });
            adapter.setOnItemLongClickListener(new HistoryAdapter.OnItemLongClickListener(){

                @Override
                public void onClick(int position) {

                    // Only the first long press acts: it posts a CheckItemMessage, turns on
                    // editing, tells the parent, and changes the button to delete the selected
                    // items.
                    if (!adapter.isEditing()) {
                        EventBus.getDefault().post(new CheckItemMessage(0));
                        adapter.setEditing(true);
                        adapter.notifyDataSetChanged();
                        BookmarkHistoryFragment bookmarkHistoryFragment = (BookmarkHistoryFragment) getParentFragment();
                        if (bookmarkHistoryFragment != null) {
                            bookmarkHistoryFragment.changeStatus(true);
                        }
                        deleteText.setText(R.string.delete);
                        deleteAll = false;
                    }
                }
            });
        }
    }

    /**
     * The old list is cleared before it is replaced, and the new list is assigned straight into
     * the adapter's field so it shows the reloaded data.
     */
    public void refreshData() {
        histories.clear();
        histories = new ArrayList<>();
        initList();
        adapter.histories = histories;
        adapter.notifyDataSetChanged();
    }

    /**
     * Undoes the long-press state, so the next delete removes everything again.
     */
    public void closeChoose() {
        adapter.setEditing(false);
        adapter.notifyDataSetChanged();
        deleteText.setText(R.string.delete_all);
        deleteAll = true;
    }

    public void initList() {
        if (type == null) {
            return;
        }
        // Sorting newest first keeps each day's entries next to each other, so every date gets
        // only one header.
        List<History> allItems = LitePal.order("createdat desc").find(History.class);
        // Entries made at different times on the same day format to the same string, so they share
        // one header.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        if (type.equals("history")) {
            String createAt = "";
            for (History h : allItems) {
                // Entries with no creation time get no header and land under the previous day's
                // header.
                if (h.getCreatedAt() != null && !format.format(h.getCreatedAt()).equals(createAt)) {
                    // add item title
                    History header = new History();
                    header.setCreatedAt(h.getCreatedAt());
                    header.setItemTitle(true);
                    createAt = format.format(h.getCreatedAt());
                    header.setTitle(createAt);
                    histories.add(header);
                }
                histories.add(h);
            }
        } else {
            Log.i("bookmark", "bookmark s=" + allItems.size());
            // The fresh list made by the caller is discarded and the query result is used instead.
            histories = allItems;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("bookmark", "on start");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("bookmark", "on resume");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("bookmark", "on stop");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i("bookmark", "hidden changed");
        // Reloads when shown again after a hide/show transaction, from a fresh list as in
        // onViewCreated. Setting the hint only logs.
        if (!hidden) {
            histories = new ArrayList<>();
            // Rebuilds the adapter, so any editing state held by the old adapter is lost.
            initData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("bookmark", "hidden changed2 visible=" + isVisibleToUser);
    }

    /**
     * Redraws the list without reloading it from the database.
     */
    public void update() {
        adapter.notifyDataSetChanged();
    }
}
