/*
 * Lists saved downloads from LitePal, newest first, keeps them current from EventBus progress
 * messages, and lets the user delete either all of them or a selected set. The views, the adapter
 * and the handlers all share the downloadFiles list, so every change goes to that list first and
 * then to notifyDataSetChanged. A long press enters selection mode, the adapter reports check
 * changes through selectionHandler, and the top bar shows the count. Leaving selection mode takes
 * both closeChoose and changeStatus(false).
 */
package ciwi.browser.mini.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ciwi.browser.mini.R;
import ciwi.browser.mini.adapters.DownloadAdapter;
import ciwi.browser.mini.interfaces.OnFragmentInteractionListener;
import ciwi.browser.mini.models.DownloadFile;
import ciwi.browser.mini.models.DownloadMessage;
import ciwi.browser.mini.utils.Utils;

import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

public class DownloadFragment extends Fragment {
    public Context context;

    public OnFragmentInteractionListener listener;

    public LinearLayout topBarLayout;
    public RelativeLayout noItemLayout;
    public ImageView backImage;
    public TextView titleView;
    public TextView clearButton;

    public RecyclerView recyclerView;
    public DownloadAdapter adapter;
    public List<DownloadFile> downloadFiles;

    public RelativeLayout closeChooseLayout;
    public RelativeLayout backLayout;

    /**
     * True while selection mode is shown; the back key checks it to leave that mode before closing
     * the screen.
     */
    public boolean editing = false;
    /**
     * Chooses what the clear button deletes: true means every download, and false, set by a long
     * press, means only the checked ones.
     */
    public boolean normalMode = true;
    /**
     * Set by the single check box in the delete dialog; in clear-all mode, true also removes the
     * downloaded files from disk.
     */
    public boolean deleteFilesChecked = false;

    public DownloadFragment() {
        // Required empty public constructor
    }

    public static DownloadFragment newInstance() {
        DownloadFragment fragment = new DownloadFragment();
        Bundle args = new Bundle();
        return fragment;
    }

    /**
     * Switches the top bar between selection mode, which shows the close-choose control in place
     * of the back arrow, and normal mode. Normal mode restores the title and unchecks every item,
     * so the next selection starts from zero. Only views and the editing flag change here; the
     * adapter's mode is changed by the caller or by closeChoose.
     */
    public void changeStatus(boolean chooseMode) {
        this.editing = chooseMode;
        if (chooseMode) {
            closeChooseLayout.setVisibility(View.VISIBLE);
            backLayout.setVisibility(View.GONE);
        } else {
            closeChooseLayout.setVisibility(View.GONE);
            backLayout.setVisibility(View.VISIBLE);
            titleView.setText(R.string.dl_title);
            for (DownloadFile downloadFile : downloadFiles) {
                downloadFile.setChecked(false);
            }
        }
    }

    /**
     * Returns the adapter to its non-editing state and resets both mode flags; the top bar is
     * untouched, so callers pair this with changeStatus(false).
     */
    public void closeChoose() {
        if (adapter != null) {
            adapter.setEditing(false);
            adapter.notifyDataSetChanged();
        }
        normalMode = true;
        editing = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
            this.context = context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_download, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        this.context = null;
    }

    /**
     * Runs on the main thread, so it can touch views directly. A message whose task id matches a
     * listed download updates only that row's saved size and status. An unknown task is appended
     * to the end of the list, and the empty-state views switch to showing the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadMessage message) {
        DownloadFile downloadFile = message.file;
        boolean exist = false;
        for (int i = 0; i < downloadFiles.size(); i++) {
            if (downloadFile.getTaskId() == downloadFiles.get(i).getTaskId()) {
                DownloadFile modelForUpdate = downloadFiles.get(i);
                modelForUpdate.setSavedSize(downloadFile.getSavedSize());
                modelForUpdate.setStatus(downloadFile.getStatus());
                adapter.notifyDataSetChanged();
                exist = true;
                break;
            }
        }
        if (!exist) {
            downloadFiles.add(message.file);
            // The adapter may be missing because onViewCreated builds one only for a non-empty
            // list, so the first message on an empty screen creates it.
            if (adapter == null) {
                adapter = new DownloadAdapter(downloadFiles, context, selectionHandler);
                recyclerView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
            clearButton.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            noItemLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on every return to the foreground, and EventBus rejects registering the
        // same subscriber twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    // The adapter sends message 1 whenever an item's checked state changes
    public Handler selectionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Counts checked items over the whole list on each change rather than keeping a
            // running total, so the title always matches the list. Example: three downloads with
            // the first and third checked give 2.
            if (msg.what == DownloadAdapter.UPGRADE_CHOOSED) {
                int choosedNum = 0;
                for(DownloadFile file : downloadFiles){
                    if (file.isChecked()) {
                        choosedNum++;
                    }
                }
                setChoosedNum(choosedNum);
            }
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeChooseLayout = view.findViewById(R.id.common_close_choose);
        closeChooseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeChoose();
                changeStatus(false);
            }
        });

        backImage = view.findViewById(R.id.common_img_back);
        clearButton = view.findViewById(R.id.dl_clear);

        titleView = view.findViewById(R.id.common_toolbar_title);
        titleView.setText(R.string.dl_title);


        backLayout = view.findViewById(R.id.common_topbar_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("test", "click close");
                closeFragment(DownloadFragment.this);
            }
        });

        noItemLayout = view.findViewById(R.id.no_item_layout);

        recyclerView = view.findViewById(R.id.dl_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Rows are sorted by the downloaddate column in descending order, so the newest download
        // comes first. This list object is the one the adapter and every handler share.
        downloadFiles = LitePal.order("downloaddate desc").find(DownloadFile.class);

        // When the list is empty no adapter is created here, so long-press selection is not
        // available until the screen is opened again.
        if (downloadFiles.isEmpty()) {
            clearButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            noItemLayout.setVisibility(View.VISIBLE);
        } else {
            adapter = new DownloadAdapter(downloadFiles, context, selectionHandler);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemLongClickListener(new DownloadAdapter.OnItemLongClickListener() {
                @Override
                public void onClick(int position) {
                    // Entering selection mode: the adapter is switched to editing, the title
                    // resets to the none-selected text, and setting normalMode to false makes the
                    // clear button delete only checked rows.
                    adapter.setEditing(true);
                    changeStatus(true);
                    setChoosedNum(0);
                    adapter.notifyDataSetChanged();
                    normalMode = false;
                }
            });
            noItemLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's single option starts unchecked and deleteFilesChecked is reset to
                // match, so a tick from an earlier dialog does not carry over.
                final boolean[] multiChoices = new boolean[1];
                multiChoices[0] = false;
                deleteFilesChecked = false;
                new AlertDialog.Builder(context).setTitle(getString(R.string.delete_confirm_msg)).setMultiChoiceItems(new String[]{getString(R.string.delete_file_same_time)}, multiChoices, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        deleteFilesChecked = isChecked;
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clear-all path: FileDownloader drops every task, and files are deleted
                        // from the public Downloads folder only when the option was ticked. All
                        // DownloadFile rows and list entries are then removed.
                        if (normalMode) {
                            FileDownloader.getImpl().clearAllTaskData();
                            if (deleteFilesChecked) {
                                for (DownloadFile file : downloadFiles) {
                                    // The path is rebuilt from the external storage root, the
                                    // Downloads directory and the stored file name; a missing
                                    // file, or a directory with that name, is skipped.
                                    File diskFile = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + file.getFileName());
                                    if (diskFile.exists() && diskFile.isFile()) {
                                        diskFile.delete();
                                    }
                                }
                            }
                            LitePal.deleteAll(DownloadFile.class);
                            downloadFiles.clear();
                        } else {
                            int deleteNumber = 0;
                            // Walking from the end lets items be removed without shifting indices
                            // still to be visited. Example: with items at 0, 1 and 2 and item 1
                            // checked, removing it moves item 2 down to index 1, which was already
                            // visited.
                            for (int i = downloadFiles.size() - 1; i >= 0; i--) {
                                DownloadFile file = downloadFiles.get(i);
                                if (file.isChecked()) {
                                    deleteNumber++;
                                    String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + file.getFileName();
                                    // In selection mode, each checked item is cleared from
                                    // FileDownloader, from disk and from the database by task id,
                                    // whether or not the delete-files option was ticked.
                                    FileDownloader.getImpl().clear(file.getTaskId(), path);
                                    File diskFile = new File(path);
                                    if (diskFile.exists() && diskFile.isFile()) {
                                        diskFile.delete();
                                    }
                                    LitePal.deleteAll(DownloadFile.class, "taskid=?", String.valueOf(file.getTaskId()));
                                    downloadFiles.remove(file);
                                }
                            }
                            if (context != null) {
                                // A confirm with nothing checked deletes nothing and shows the
                                // at-least-one message instead of the success message.
                                Toast.makeText(context, getString(deleteNumber == 0 ? R.string.dl_at_least_one : R.string.dl_delete_success), Toast.LENGTH_SHORT).show();
                            }
                        }
                        if (downloadFiles.isEmpty()) {
                            clearButton.setVisibility(View.GONE);
                            noItemLayout.setVisibility(View.VISIBLE);
                        }
                        closeChoose();
                        changeStatus(false);
                    }
                }).show();
            }
        });

        topBarLayout = view.findViewById(R.id.common_top_bar_layout);
        LinearLayout dlLayout = view.findViewById(R.id.dl_layout);
        // Night mode swaps in dark backgrounds and white text and arrow. The day branch sets only
        // the text, arrow and clear-button styling and leaves the layout backgrounds as inflated.
        if (Utils.isNightMode(context)) {
            topBarLayout.setBackgroundResource(R.color.common_top_bar_bg_night);
            clearButton.setBackgroundResource(R.drawable.shape_top_line_night);
            clearButton.setTextColor(getResources().getColor(R.color.white));
            dlLayout.setBackgroundResource(R.color.main_bg_night);
            titleView.setTextColor(getResources().getColor(R.color.white));
            backImage.setImageResource(R.drawable.ic_left_arrow_white);
        } else {
            titleView.setTextColor(getResources().getColor(R.color.black));
            backImage.setImageResource(R.drawable.ic_left_arrow);
            clearButton.setBackgroundResource(R.drawable.shape_top_line);
            clearButton.setTextColor(getResources().getColor(R.color.black));
        }

        // Back leaves selection mode first, and only a back press outside it closes the screen.
        // The callback is tied to this fragment's lifecycle.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (editing) {
                    closeChoose();
                    changeStatus(false);
                } else {
                    closeFragment(DownloadFragment.this);
                }
            }
        });
    }

    /**
     * Shows the count through the selected_num format string when at least one item is checked,
     * otherwise the none-selected text.
     */
    public void setChoosedNum(int num) {
        if (num > 0) {
            titleView.setText(getString(R.string.selected_num, num));
        } else {
            titleView.setText(getString(R.string.selected_none));
        }
    }

    /**
     * Asks the host to close the screen with a Bundle marking it as from download_fragment with
     * action close_download_fragment. The fragment must still be attached, since listener is
     * cleared in onDetach.
     */
    public static void closeFragment(DownloadFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "download_fragment");
        bundle.putString("action", "close_download_fragment");
        fragment.listener.onFragmentInteraction(bundle);
    }
}
