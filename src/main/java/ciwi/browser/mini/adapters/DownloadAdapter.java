/*
 * Shows download records in a RecyclerView, each row with a type icon, file name, saved and total
 * sizes, and an operate button labelled from the download status. A button tap reloads the record
 * from LitePal by task id and acts on its stored status: a paused task is restarted through
 * FileDownloader with MainActivity's listener, a running one is paused, and a completed one is
 * installed or opened by file type, then all rows are rebound. In editing mode the button gives
 * way to a checkbox whose change sets the item's checked flag and sends UPGRADE_CHOOSED to the
 * handler passed in the constructor. The context has to be a MainActivity, because the button
 * handler casts it.
 */
package ciwi.browser.mini.adapters;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ciwi.browser.mini.MainActivity;
import ciwi.browser.mini.R;
import ciwi.browser.mini.models.DownloadFile;
import ciwi.browser.mini.utils.OpenFileUtils;
import ciwi.browser.mini.utils.Utils;

import com.liulishuo.filedownloader.FileDownloader;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.List;

import org.litepal.LitePal;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder>
        implements View.OnClickListener {

    /**
     * Held by reference, so status and checked changes made here land in the caller's DownloadFile
     * objects.
     */
    public List<DownloadFile> downloads;

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    /**
     * Only stored here; rows swap the checkbox and operate button on their next bind.
     */
    public boolean editing;

    public Context context;
    public OnItemClickListener itemClickListener;

    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public OnItemLongClickListener itemLongClickListener;

    public enum ViewName {
        EDIT, ITEM
    }

    public interface OnItemClickListener {
        void onClick(View v, ViewName viewName, int pos);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemLongClickListener {
        void onClick(int pos);
    }

    /**
     * handler receives an UPGRADE_CHOOSED message on every checkbox change, so it must not be null
     * once editing is used.
     */
    public DownloadAdapter(List<DownloadFile> data, Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        downloads = data;
    }

    @Override
    public int getItemCount() {
        return downloads.size();
    }

    public Handler handler;
    /**
     * Message code sent when a row's checked flag changes; the message carries no data, so the
     * receiver has to read the flags from the list.
     */
    public static final int UPGRADE_CHOOSED = 1;

    @Override
    public void onBindViewHolder(@NonNull DownloadViewHolder holder, final int position) {
        Log.i("download", "dl");
        final DownloadFile download = downloads.get(position);
        holder.fileName.setText(download.getFileName());
        // Both sizes go through Utils.getPrintSize, and the slash view sits between them.
        holder.fileSize.setText(Utils.getPrintSize(download.getFileSize()));
        holder.savedSize.setText(Utils.getPrintSize(download.getSavedSize()));
        if (editing) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.operateButton.setVisibility(View.GONE);
            // drop the listener of a recycled row so it does not change the old item
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(download.isChecked());
        } else {
            {
                holder.checkBox.setVisibility(View.GONE);
                holder.operateButton.setVisibility(View.VISIBLE);
            }
        }

        if (Utils.isNightMode(context)) {
            holder.operateButton.setBackgroundResource(R.drawable.shape_corner);
            holder.fileName.setTextColor(context.getResources().getColor(R.color.white));
            holder.fileSize.setTextColor(context.getResources().getColor(R.color.white));
            holder.savedSize.setTextColor(context.getResources().getColor(R.color.white));
            holder.slash.setTextColor(context.getResources().getColor(R.color.white));
        } else
            holder.slash.setTextColor(context.getResources().getColor(R.color.black));

        int imgTheme = 0;
        if (Utils.isNightMode(context)) {
            imgTheme = 1;
        }
        // The category comes from OpenFileUtils.getFileType on the MIME type; any category not
        // listed gets the unknown icon.
        switch (OpenFileUtils.getFileType(download.getMimeType())) {
            case "video":
                holder.fileIcon.setImageResource(R.drawable.ic_dl_video);
                break;
            case "image":
                holder.fileIcon.setImageResource(R.drawable.ic_dl_image);
                break;
            case "audio":
                holder.fileIcon.setImageResource(R.drawable.ic_dl_music);
                break;
            case "apk":
                holder.fileIcon.setImageResource(R.drawable.ic_dl_apk);
                break;
            case "doc":
                holder.fileIcon.setImageResource(R.drawable.ic_dl_doc);
                break;
            case "mht":
                holder.fileIcon.setImageResource(R.drawable.ic_dl_webpage);
                break;
            default:
                holder.fileIcon.setImageResource(R.drawable.dl_unknown);

        }
        // Status 2 and any value outside 0 to 4 fall to the default branch and show the open
        // label.
        int stringId = R.string.dl_downloading;
        String buttonText = context.getString(stringId);
        // status: 0 pending, 1 downloading, 2 completed, 3 paused, 4 failed
        switch (download.getStatus()) {
            case 0:
                buttonText = context.getString(R.string.dl_pending);
                break;
            case 1:
                buttonText = context.getString(stringId);
                break;
            case 3:
                buttonText = context.getString(R.string.dl_paused);
                break;
            case 4:
                buttonText = context.getString(R.string.dl_failed);
                break;
            default:
                buttonText = context.getString(R.string.dl_open);
                break;
        }
        holder.operateButton.setText(buttonText);
        holder.operateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Throws ClassCastException unless the adapter was built with a MainActivity
                // context.
                MainActivity mainActivity = (MainActivity) context;
                DownloadFile file = null;
                // The stored record, not the in-memory row, decides the action; only the first
                // match is used, and with no match the tap does nothing and the list is not
                // refreshed.
                List<DownloadFile> downloadFiles = LitePal
                        .where("taskid=?", String.valueOf(download.getTaskId()))
                        .find(DownloadFile.class);
                if (!downloadFiles.isEmpty()) {
                    file = downloadFiles.get(0);
                }
                if (file == null) {
                    return;
                }
                switch (file.getStatus()) {
                    // Paused: both copies become downloading before a new task is created for the
                    // same URL and path in the public Downloads folder, so progress reaches
                    // MainActivity's listener.
                    case 3:
                        download.setStatus(1);
                        file.setStatus(1);
                        file.save();
                        FileDownloader.getImpl().create(file.getUrl())
                                .setPath(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + file.getFileName())
                                .setListener(mainActivity.getDownloadListener())
                                .start();
                        Log.i("dl", "restart = " + file.getStatus() + "|" + download.getStatus());
                        break;
                    // Downloading: the paused status is saved first, then FileDownloader pauses
                    // the task by its id.
                    case 1:
                        download.setStatus(3);
                        file.setStatus(3);
                        file.save();
                        FileDownloader.getImpl().pause(download.getTaskId());
                        Log.i("dl", "pause = " + file.getStatus() + "|" + download.getStatus());
                        break;
                    // Completed: an apk goes to the system installer, an mht page opens in the
                    // browser as a file URL together with its source URL, and anything else opens
                    // in an app chosen by MIME type.
                    case 2:
                        if (file.getFileType().equals("apk")) {
                            AndPermission.with(context)
                                    .install()
                                    .file(new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + download.getFileName()))
                                    .start();
                        } else if (file.getFileType().equals("mht")) {
                            mainActivity.openDownloadPage("file:///" + Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + file.getFileName(), file.getUrl());
                        } else {
                            OpenFileUtils.openAndroidFile(context, Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + download.getFileName(), download.getMimeType());
                        }
                        break;
                    // Pending and failed downloads take no action, yet the list is still refreshed
                    // below.
                    default:
                        break;
                }
                // Rebinds every row so the button shows the label for the changed status.
                notifyDataSetChanged();
            }
        });
        // Returning true consumes the press, so a long click is never followed by a click.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.onClick(position);
                }
                return true;
            }
        });

        // Attached after setChecked, so restoring the state above does not send a message; it
        // writes to the captured item rather than looking up an index.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                download.setChecked(isChecked);
                Message message = new Message();
                message.what = UPGRADE_CHOOSED;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Reports the int stored in the view's tag as the position, and EDIT only when the tapped view
     * has the bookmark_edit id.
     */
    @Override
    public void onClick(View v) {
        int tag = (int) v.getTag();
        if (itemClickListener != null) {
            if (v.getId() != R.id.bookmark_edit)
                itemClickListener.onClick(v, ViewName.ITEM, tag);
            else {
                Log.i("edit bookmark", "" + tag);
                itemClickListener.onClick(v, ViewName.EDIT, tag);

            }

        }
    }

    @Override
    @NonNull
    public DownloadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.download_item, parent, false);
        return new DownloadViewHolder(view);
    }

    /**
     * Static because it needs nothing from the adapter; every view is looked up once per inflated
     * row.
     */
    static public class DownloadViewHolder extends RecyclerView.ViewHolder {
        public ImageView fileIcon;
        public TextView fileName;
        public TextView fileSize;
        public TextView savedSize;
        public Button operateButton;
        public CheckBox checkBox;
        public TextView slash;

        public DownloadViewHolder(@NonNull View itemView) {
            super(itemView);
            fileIcon = itemView.findViewById(R.id.file_type_img);
            fileName = itemView.findViewById(R.id.file_name);
            fileSize = itemView.findViewById(R.id.file_size);
            savedSize = itemView.findViewById(R.id.saved_size);
            operateButton = itemView.findViewById(R.id.dl_operate_btn);
            checkBox = itemView.findViewById(R.id.dl_item_checkbox);
            slash = itemView.findViewById(R.id.slash);
        }
    }
}
