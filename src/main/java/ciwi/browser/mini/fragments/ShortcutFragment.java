/*
 * Dialog for adding or editing a saved shortcut. Without a Shortcut argument it creates a new one
 * with a default icon; with one it edits that object in place. Confirm checks that both fields are
 * filled and turns non-URL text into a search URL for the stored engine. It then hands the result
 * to the host activity, which must be MainActivity, through addShortcut or updateShortcut.
 */
package ciwi.browser.mini.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import ciwi.browser.mini.MainActivity;
import ciwi.browser.mini.R;
import ciwi.browser.mini.models.Shortcut;
import ciwi.browser.mini.utils.UrlUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.just.agentweb.WebChromeClient;

import java.io.ByteArrayOutputStream;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ShortcutFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ShortcutFragment extends DialogFragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "shortcut";

    public TextInputEditText nameEdit;
    public TextInputEditText urlEdit;
    public TextInputLayout nameLayout;
    public TextInputLayout urlLayout;
    public TextView closeButton;
    public TextView confirmButton;

    /**
     * Set in onCreate from the arguments; null means add mode.
     */
    public Shortcut shortcut;
    public Context context;

    public ShortcutFragment() {
        new WebChromeClient(){
            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                if (icon == null) {
                    Log.i("icon", "is null");
                }
                super.onReceivedIcon(view, icon);
            }
        };
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param shortcut Shortcut to edit, or null to add a new one.
     * @return A new instance of fragment ShortcutFragment.
     */
    public static ShortcutFragment newInstance(Shortcut shortcut) {
        // Arguments are attached only for a non-null shortcut, so in add mode getArguments returns
        // null and onCreate leaves shortcut null.
        ShortcutFragment fragment = new ShortcutFragment();
        Bundle args = new Bundle();
        if (shortcut != null) {
            args.putSerializable(ARG_PARAM1, shortcut);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            shortcut = (Shortcut) getArguments().getSerializable(ARG_PARAM1);
        }

        // setStyle has to be called before the dialog is created, and onCreate runs before that
        // happens.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MiddleDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shortcut, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeButton = view.findViewById(R.id.close_dialog);
        confirmButton = view.findViewById(R.id.confirm);
        nameEdit = view.findViewById(R.id.edt_site_name);
        urlEdit = view.findViewById(R.id.edt_site_url);
        nameLayout = view.findViewById(R.id.edt_name_layout);
        urlLayout = view.findViewById(R.id.edt_url_layout);

        // In edit mode the fields start with the stored title and URL.
        if (shortcut != null) {
            nameEdit.setText(shortcut.getTitle());
            urlEdit.setText(shortcut.getUrl());
        }

        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Close has no work of its own; the break reaches the dismiss call at the end.
            case R.id.close_dialog:
                break;
            case R.id.confirm:
                // Both fields are checked separately so each shows its own error before the
                // combined check below.
                if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                    nameLayout.setError(getString(R.string.name_required));
                    nameLayout.setErrorEnabled(true);
                } else {
                    nameLayout.setErrorEnabled(false);
                }
                if (TextUtils.isEmpty(urlEdit.getText().toString())) {
                    urlLayout.setError(getString(R.string.url_required));
                    urlLayout.setErrorEnabled(true);
                } else {
                    urlLayout.setErrorEnabled(false);
                }

                if (TextUtils.isEmpty(nameEdit.getText().toString())
                        || TextUtils.isEmpty(urlEdit.getText().toString())) {
                    // Returns before dismiss, so the dialog stays open with the errors shown.
                    Toast.makeText(context, "Name and Url is required", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    String url = urlEdit.getText().toString();
                    // Text that UrlUtils accepts as a URL is normalized. Any other text becomes a
                    // search: "cat videos" is encoded to "cat%20videos" and appended to the search
                    // URL of the stored engine.
                    if (UrlUtils.isUrl(url)) {
                        url = UrlUtils.checkUrl(url);
                    } else {
                        SharedPreferences prefs = context.getSharedPreferences(
                                getString(R.string.pref_file_name), Context.MODE_PRIVATE);
                        String engine = prefs.getString(getString(R.string.pref_key_search_engine), "google");
                        url = UrlUtils.getSearchUrl(engine) + Uri.encode(url);
                    }

                    Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.earth);
                    Shortcut item = shortcut;
                    // Only a new shortcut gets the bundled icon, stored as PNG bytes, and an
                    // edited shortcut keeps its icon. PNG is lossless, so the quality value of 100
                    // has no effect.
                    if (item == null) {
                        item = new Shortcut();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        icon.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        item.setIcon(baos.toByteArray());
                    }
                    item.setUrl(url);
                    item.setTitle(nameEdit.getText().toString());
                    // Edit mode passes back the same object that came from the arguments; add mode
                    // passes the new one.
                    if (shortcut != null) {
                        ((MainActivity) context).updateShortcut(item);
                    } else
                        ((MainActivity) context).addShortcut(item);
                }
                break;
            default:
                // Clicks from any other view return without dismissing.
                return;
        }
        dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Needed for the toast, preferences, resources and the MainActivity casts in onClick;
        // cleared on detach.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }
}
