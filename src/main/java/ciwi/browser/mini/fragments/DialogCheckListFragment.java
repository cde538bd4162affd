/*
 * Shows a titled single-choice list as a frameless dialog and stores the picked value as a string
 * in the app's SharedPreferences. The caller passes the title, the CheckItem list and the
 * preference key through newInstance, and onCreate reads them back. A tap marks one item, writes
 * its value under the key, refreshes the list and tells the fragment tagged settings_fragment
 * which title was chosen.
 */
package ciwi.browser.mini.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import ciwi.browser.mini.R;
import ciwi.browser.mini.adapters.CheckListAdapter;
import ciwi.browser.mini.models.CheckItem;

import java.util.ArrayList;

public class DialogCheckListFragment extends DialogFragment {
    public Context context;
    public String dialogTitle;
    public ArrayList<CheckItem> checkItems;

    public String spKey;

    public TextView titleView;
    public ListView listView;
    public CheckListAdapter adapter;

    public DialogCheckListFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the arguments into a Bundle so they survive the fragment being recreated; data must
     * hold Parcelable CheckItem objects for getParcelableArrayList to read them back.
     */
    public static DialogCheckListFragment newInstance(String title, ArrayList data, String key) {
        DialogCheckListFragment fragment = new DialogCheckListFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putParcelableArrayList("data", data);
        args.putString("sp_key", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dialogTitle = getArguments().getString("title");
            checkItems = getArguments().getParcelableArrayList("data");
            spKey = getArguments().getString("sp_key");
        }
        // Set in onCreate, before the dialog is built, because that is when DialogFragment applies
        // the style.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MiddleDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_list, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = view.findViewById(R.id.check_list_title);
        titleView.setText(dialogTitle);

        listView = view.findViewById(R.id.check_list);

        adapter = new CheckListAdapter(context, checkItems);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Unchecking every item first keeps the list single-choice, so after a tap only
                // the tapped position is checked.
                for (CheckItem item : checkItems) {
                    item.setChecked(false);
                }
                CheckItem checkItem = checkItems.get(position);
                checkItem.setChecked(true);

                setSettingProperty(spKey, checkItem.getValue());

                adapter.notifyDataSetChanged();
                // The settings screen is looked up by tag so its row can show the new title. If it
                // is not found, the value is still saved but the dialog stays open.
                SettingsFragment fragment = (SettingsFragment) getFragmentManager().findFragmentByTag("settings_fragment");
                if (fragment != null) {
                    fragment.updateChecked(spKey, checkItem.getTitle());
                    dismiss();
                }
            }
        });
    }

    private void setSettingProperty(String key, String value) {
        // An empty key or value writes nothing, so a tap on such an item only changes the check
        // marks.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
