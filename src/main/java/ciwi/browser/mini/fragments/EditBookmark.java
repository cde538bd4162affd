/*
 * Shows a framed dialog for changing a bookmark's name and URL. newInstance puts the dialog title
 * and bookmark into the arguments, onCreate reads them back, and onViewCreated binds the views and
 * fills in the fields. On confirm, onClick checks both fields and turns the text into a URL or a
 * search URL. It then saves the bookmark, tells a parent BookmarkHistoryFragment to leave
 * selection mode and dismisses. The context kept from onAttach is used by onClick and cleared in
 * onDetach.
 */
package ciwi.browser.mini.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import ciwi.browser.mini.R;
import ciwi.browser.mini.models.Bookmark;
import ciwi.browser.mini.utils.UrlUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class EditBookmark extends DialogFragment implements View.OnClickListener {
    public TextView titleView;
    public TextView closeButton;
    public TextView confirmButton;
    public TextInputEditText nameEdit;
    public TextInputEditText urlEdit;
    public TextInputLayout nameLayout;
    public TextInputLayout urlLayout;
    public String title;
    public Bookmark bookmark;
    public Context context;

    /**
     * Passing the data through arguments lets the fragment rebuild it after recreation. The keys
     * must match the ones read in onCreate, and Bookmark must be Serializable for putSerializable.
     */
    public static EditBookmark newInstance(String title, Bookmark bookmark) {
        EditBookmark fragment = new EditBookmark();
        Bundle args = new Bundle();
        args.putString("dialog_title", title);
        args.putSerializable("data", bookmark);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("dialog_title");
            bookmark = (Bookmark) getArguments().getSerializable("data");
        }
        // The style is set here, in onCreate, because it has to be in place before the dialog is
        // built.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MiddleDialogStyle);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_bookmark, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the context stops a detached dialog from keeping the activity; onClick uses it
        // for the Toast and the preferences.
        context = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.edit_bookmark_title);
        titleView.setText(title);
        closeButton = view.findViewById(R.id.close_dialog);
        confirmButton =  view.findViewById(R.id.confirm);

        nameEdit = view.findViewById(R.id.edt_site_name);
        urlEdit = view.findViewById(R.id.edt_site_url);
        nameLayout = view.findViewById(R.id.edt_name_layout);
        urlLayout = view.findViewById(R.id.edt_url_layout);
        // With no bookmark passed in, both fields start empty.
        if (bookmark != null) {
            nameEdit.setText(bookmark.getTitle());
            urlEdit.setText(bookmark.getUrl());
        }

        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Close falls through to dismiss() below, while any other view id returns without
        // dismissing.
        switch (v.getId()) {
            case R.id.close_dialog:
                break;
            case R.id.confirm:
                // Each field is checked on its own, so both error messages can show at once, and
                // clearing a field's text also clears its old error.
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
                    Toast.makeText(context, "Name and Url is required", Toast.LENGTH_SHORT).show();
                    // keep the dialog open so the user can fill in the fields
                    return;
                } else {
                    String url = urlEdit.getText().toString();
                    // If the text is not taken as a URL, it becomes a search on the chosen engine;
                    // for example, "cats dogs" is appended as "cats%20dogs".
                    if (UrlUtils.isUrl(url)) {
                        url = UrlUtils.checkUrl(url);
                    } else {
                        SharedPreferences preferences = context.getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
                        // When no engine has been saved, "google" is used.
                        String searchEngine = preferences.getString(getString(R.string.pref_key_search_engine), "google");
                        String searchEngineUrl = UrlUtils.getSearchUrl(searchEngine);
                        url = searchEngineUrl + Uri.encode(url);
                    }
                    // With no bookmark, nothing is saved, but the dialog still dismisses.
                    if (bookmark != null) {
                        bookmark.setTitle(nameEdit.getText().toString());
                        bookmark.setUrl(url);
                        bookmark.save();
                        // The parent must be a BookmarkHistoryFragment or absent, because any
                        // other parent type fails this cast.
                        BookmarkHistoryFragment bookmarkHistoryFragment = (BookmarkHistoryFragment) getParentFragment();
                        // The dialog may have no host fragment. When it has, the host is told to
                        // leave selection mode after the edit.
                        if (bookmarkHistoryFragment != null) {
                            bookmarkHistoryFragment.closeChoose();
                        }
                    }
                }
                break;
            default:
                return;
        }
        // Reached after close, or after a confirm whose fields passed the check.
        dismiss();

    }
}
