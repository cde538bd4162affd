/*
 * Asks the user to confirm a download, showing an editable file name and the size in readable
 * form. On confirm it requests storage write permission through AndPermission. Once permission is
 * granted, it hands the possibly edited name, the URL, the MIME type and the size to the current
 * BrowserFragment of MainActivity, which starts the download. One onClick serves both the confirm
 * and the close text by switching on the view id.
 */
package ciwi.browser.mini.fragments;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import ciwi.browser.mini.MainActivity;
import ciwi.browser.mini.R;
import ciwi.browser.mini.utils.Utils;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class DownloadConfirmDialog extends DialogFragment implements View.OnClickListener {
    public Context context;
    public String fileName;
    public String url;
    public long fileSize;
    public String mimeType;
    public EditText fileNameEdit;

    public DownloadConfirmDialog() {
        // Required empty public constructor
    }

    /**
     * All four values travel in the argument Bundle. Size and MIME type are added to it through
     * getArguments after setArguments, and onCreate reads each back by key, so a missing size
     * reads as 0.
     */
    public static DownloadConfirmDialog newInstance(String fileName, long fileSize, String url, String mimeType) {
        DownloadConfirmDialog fragment = new DownloadConfirmDialog();

        Bundle args = new Bundle();
        args.putString("file_name", fileName);
        args.putString("url", url);
        fragment.setArguments(args);
        fragment.getArguments().putLong("file_size", fileSize);
        fragment.getArguments().putString("mime_type", mimeType);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                if (context != null) {
                    // The permission request is asynchronous, so either result may arrive after
                    // the dialog has been detached; each callback therefore checks context again
                    // before using it.
                    AndPermission.with(this).runtime().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            if (context != null) {
                                // The host activity must be MainActivity, since the context is
                                // cast to it to reach the browser fragment that performs the
                                // download.
                                BrowserFragment fragment = ((MainActivity) context).getCurrentBrowserFragment();
                                // The name is read from the edit field, not from fileName, so the
                                // download is saved under any rename the user typed.
                                fragment.downloadFile(fileNameEdit.getText().toString(), url, mimeType, fileSize);
                                Toast.makeText(context, R.string.dl_start, Toast.LENGTH_LONG).show();
                                dismiss();
                            }
                        }
                    }).onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            Log.i("dl", "deny permission + " );
                            // On denial the dialog just closes, if still attached, and no download is
                            // started.
                            if (context != null) {
                                dismiss();
                            }
                        }
                    }).start();
                }

                break;
            case R.id.close_dialog:
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fileName = getArguments().getString("file_name");
            url = getArguments().getString("url");
            fileSize = getArguments().getLong("file_size");
            mimeType = getArguments().getString("mime_type");
        }

        // Set before the dialog is created so the frameless middle-dialog style takes effect.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MiddleDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_download_confirm_dialog, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fileNameEdit = view.findViewById(R.id.dl_file_name);
        fileNameEdit.setText(fileName);

        TextView fileSizeText = view.findViewById(R.id.dl_file_size);
        // Utils.getPrintSize turns the byte count into display text, while the raw fileSize is
        // kept for the download call.
        fileSizeText.setText(Utils.getPrintSize(fileSize));

        TextView closeDialog = view.findViewById(R.id.close_dialog);
        TextView confirm = view.findViewById(R.id.confirm);


        closeDialog.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }
}
