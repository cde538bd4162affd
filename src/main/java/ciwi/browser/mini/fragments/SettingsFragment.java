/*
 * Settings screen that shows the stored browser options, writes switch changes back to the shared
 * preference file, and reports navigation and setting changes to the host as Bundles carrying
 * "from" and "action" strings. onAttach must run first, because it stores the host as listener,
 * opens the preference file and keeps the context, and onViewCreated and the click handlers all
 * read these. onViewCreated fills every row from preferences. List-style options (search engine,
 * user agent, text size) are edited in a DialogCheckListFragment built from CheckItem lists, and
 * the host is then expected to call updateChecked so the row text follows the choice.
 */
package ciwi.browser.mini.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ciwi.browser.mini.MainActivity;
import ciwi.browser.mini.R;
import ciwi.browser.mini.interfaces.OnFragmentInteractionListener;
import ciwi.browser.mini.models.CheckItem;

import com.bratelio.sdk.BrateLio;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SettingsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingsFragment extends Fragment {
    /**
     * Argument keys used by newInstance; onCreate reads the values into locals and keeps nothing.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Host context, set in onAttach and cleared in onDetach; savePreference, the feedback and gift
     * handlers and updateChecked all read it.
     */
    public  Context context;
    public OnFragmentInteractionListener listener;
    /**
     * Opened in onAttach from the file named by pref_file_name; savePreference writes to the same
     * file through a fresh lookup.
     */
    public SharedPreferences prefs;

    public TextView searchEngineText;
    public TextView userAgentText;

    public Switch adBlockSwitch;
    public Switch locationSwitch;
    public Switch restoreSwitch;
    public Switch noPictureSwitch;

    public RelativeLayout adBlockLayout;
    public RelativeLayout restoreLayout;
    public RelativeLayout textSizeLayout;
    public TextView textSizeText;

    public TextView titleText;
    public ImageView backImage;

    /**
     * initCheckItems rebuilds these from current preferences each time a list dialog opens, so the
     * item matching the stored value is the one checked.
     */
    public ArrayList<CheckItem> searchEngineItems;
    public ArrayList<CheckItem> userAgentItems;
    public ArrayList<CheckItem> textSizeItems;

    public FrameLayout adPlaceholder;
    public LinearLayout topBarLayout;

    public RelativeLayout feedbackLayout;
    public RelativeLayout giftLayout;

    public SettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SettingsFragment.
     */
    public static SettingsFragment newInstance(String param1, String param2) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString(ARG_PARAM1);
            String mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    /**
     * Asks the host to close this screen; the top bar back button and the system back callback
     * both use it, so both paths behave alike.
     */
    private void closeFragment(){
        Bundle bundle = new Bundle();
        bundle.putString("from", "settings_fragment");
        bundle.putString("action", "close_settings_fragment");
        listener.onFragmentInteraction(bundle);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RelativeLayout backButton = view.findViewById(R.id.common_topbar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });

        // Needs prefs, so it relies on onAttach having run; it must also come before the text size
        // lookup below, which scans textSizeItems.
        initCheckItems();

        backImage = view.findViewById(R.id.common_img_back);

        searchEngineText = view.findViewById(R.id.cur_search_engine);
        // These defaults match the defaults initCheckItems uses, so an unset preference still
        // shows as a checked item.
        searchEngineText.setText(prefs.getString(getString(R.string.pref_key_search_engine), "Google"));

        userAgentText = view.findViewById(R.id.cur_user_agent);
        userAgentText.setText(prefs.getString(getString(R.string.pref_key_user_agent), "Android"));

        adBlockSwitch = view.findViewById(R.id.ad_block_switch);
        // Ad blocking defaults to on, the other switches to off. The switches are set before their
        // listeners are attached below, so this initial state is not written back or reported to
        // the host.
        adBlockSwitch.setChecked(prefs.getBoolean(getString(R.string.pref_key_ad_block), true));

        noPictureSwitch = view.findViewById(R.id.no_picture_switch);
        noPictureSwitch.setChecked(prefs.getBoolean(getString(R.string.pref_key_no_picture), false));

        locationSwitch = view.findViewById(R.id.location_switch);
        locationSwitch.setChecked(prefs.getBoolean(getString(R.string.pref_key_location_access), false));

        restoreSwitch = view.findViewById(R.id.restore_switch);
        restoreSwitch.setChecked(prefs.getBoolean(getString(R.string.pref_key_restore_tabs), false));

        titleText = view.findViewById(R.id.common_toolbar_title);
        titleText.setText(getString(R.string.settings_title));

        adBlockLayout = view.findViewById(R.id.ad_block_layout);
        restoreLayout = view.findViewById(R.id.restore_layout);
        textSizeLayout = view.findViewById(R.id.text_size_layout);
        textSizeText = view.findViewById(R.id.cur_text_size);
        // Text size is stored as a percentage string, and the row shows the matching title
        // instead.
        String textSize = prefs.getString(getString(R.string.pref_key_text_zoom_size), "100");

        String textSizeTitle = "Normal";
        // Maps the stored value to its title: "150" matches the item titled "Large", and a value
        // not in the list leaves the row at "Normal". There is no break, so the last match wins,
        // though the values are distinct.
        for (CheckItem checkItem: textSizeItems) {
            if(checkItem.getValue().equals(textSize)){
                textSizeTitle = checkItem.getTitle();
            }
        }
        textSizeText.setText(textSizeTitle);

        textSizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the lists so the dialog checks the most recent choice, not the one
                // current when the view was created.
                refreshCheckItems();
                // The dialog gets the title, the item list and the preference key; the key is what
                // updateChecked later matches on.
                DialogCheckListFragment.newInstance(getString(R.string.text_size), textSizeItems, getString(R.string.pref_key_text_zoom_size))
                        .show(getFragmentManager(), "check_list_dialog");
            }
        });

        RelativeLayout searchEngineLayout = view.findViewById(R.id.search_engine_layout);
        searchEngineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshCheckItems();
                DialogCheckListFragment.newInstance(getString(R.string.search_engine), searchEngineItems, getString(R.string.pref_key_search_engine))
                        .show(getFragmentManager(), "check_list_dialog");
            }
        });

        RelativeLayout userAgentLayout = view.findViewById(R.id.user_agent_layout);
        userAgentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshCheckItems();
                DialogCheckListFragment.newInstance(getString(R.string.ua), userAgentItems, getString(R.string.pref_key_user_agent))
                        .show(getFragmentManager(), "check_list_dialog");
            }
        });

        adBlockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                savePreference(getString(R.string.pref_key_ad_block), isChecked);
            }
        });
        // Images-off and location changes are also reported as "upgrade_browser_setting" so the
        // host can act on them; ad block and restore tabs are only saved.
        noPictureSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                savePreference(getString(R.string.pref_key_no_picture), isChecked);

                Bundle bundle = new Bundle();
                bundle.putString("from", "settings_fragment");
                bundle.putString("action", "upgrade_browser_setting");

                listener.onFragmentInteraction(bundle);
            }
        });
        locationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                savePreference(getString(R.string.pref_key_location_access), isChecked);
                Bundle bundle = new Bundle();
                bundle.putString("from", "settings_fragment");
                bundle.putString("action", "upgrade_browser_setting");
                listener.onFragmentInteraction(bundle);
            }
        });
        restoreSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                savePreference(getString(R.string.pref_key_restore_tabs), isChecked);
            }
        });

        // Clearing data is handed to the host, which is asked to show a separate screen.
        RelativeLayout clearDataLayout = view.findViewById(R.id.clear_data_layout);
        clearDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("from", "settings_fragment");
                bundle.putString("action", "show_clear_data_fragment");
                listener.onFragmentInteraction(bundle);
            }
        });

        adPlaceholder = view.findViewById(R.id.fl_ad_placeholder);
        LinearLayout settingsLayout = view.findViewById(R.id.settings_layout);
        topBarLayout = view.findViewById(R.id.common_top_bar_layout);
        RelativeLayout noPictureLayout = view.findViewById(R.id.no_picture_layout);
        feedbackLayout = view.findViewById(R.id.feedback_layout);
        giftLayout = view.findViewById(R.id.gift_layout);

        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto URI limits the handlers to email apps; the body
                // carries device model, brand, OS release and country.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:feedback@mail.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Browser Feedback");
                Locale locale;
                // Configuration.getLocales exists from API 24 (N); older releases only have the
                // single locale field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    locale = getResources().getConfiguration().getLocales().get(0);
                } else{
                    //noinspection deprecation
                    locale = getResources().getConfiguration().locale;
                }
                intent.putExtra(Intent.EXTRA_TEXT, "---- Information below is helpful for us to fix bugs ---- " +
                        "Model: " + Build.MODEL +
                        " Band: " + Build.BRAND +
                        " Android version: " + Build.VERSION.RELEASE +
                        " Country: " + locale.getCountry());

                // Starts the activity only when some app can handle it, which avoids
                // ActivityNotFoundException when no email app is installed; otherwise the tap does
                // nothing.
                if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0)
                    context.startActivity(intent);
            }
        });

        giftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the gift dialog through the SDK; the show callback is ignored.
                BrateLio.showGift(context, new BrateLio.GiftDialogListener() {
                    @Override
                    public void onShow(boolean isOfferWall) {
                        // Empty
                    }
                });
            }
        });

        // Registered with this fragment as lifecycle owner, so the callback is removed when the
        // fragment is destroyed. While it is enabled it receives system back presses before the
        // activity does and closes this screen.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true){
            @Override
            public void handleOnBackPressed() {
                closeFragment();
            }
        });
    }

    /**
     * Used by the dialog handlers; it simply rebuilds all three lists.
     */
    private void refreshCheckItems() {
        initCheckItems();
    }

    /**
     * Creates new lists rather than clearing the old ones, so lists already handed to an open
     * dialog are left as they were.
     */
    public final void initCheckItems() {
        searchEngineItems = new ArrayList<>();
        userAgentItems = new ArrayList<>();
        textSizeItems = new ArrayList<>();

        String textSize = prefs.getString(getString(R.string.pref_key_text_zoom_size), "100");
        String[] textSizes = new String[]{"Largest", "Large", "Normal", "Small", "Smallest"};
        // Parallel to textSizes by index: "Largest" pairs with "200" and "Smallest" with "50".
        String[] textSizeValues = new String[]{"200", "150", "100", "75", "50"};

        for (int i = 0; i < textSizes.length; i++) {
            boolean isCheck = false;
            // Text size must match exactly, while the engine and user agent loops below compare
            // lower-cased strings, so stored values that differ only in letter case still match.
            if(textSize.equals(textSizeValues[i])){
                isCheck = true;
            }
            textSizeItems.add(new CheckItem(textSizes[i], textSizeValues[i], isCheck));
        }

        String curEngine = prefs.getString(getString(R.string.pref_key_search_engine), "Google");
        String curUA = prefs.getString(getString(R.string.pref_key_user_agent), "Android");

        String[] searchEngines = new String[]{"Google", "Bing", "Yahoo",
                "DuckDuckGo", "Baidu", "Yandex"};
        String[] userAgents = new String[]{"Android", "iPhone",
                "iPad", "PC"};

        for (int i = 0; i < searchEngines.length; i++) {
            boolean isCheck = false;
            if (searchEngines[i].toLowerCase().equals(curEngine.toLowerCase())) {
                isCheck = true;
            }
            // For engines and user agents the title and the value are the same string.
            searchEngineItems.add(new CheckItem(searchEngines[i], searchEngines[i], isCheck));
        }

        for (int i = 0; i < userAgents.length; i++) {
            boolean isCheck = false;
            if (userAgents[i].toLowerCase().equals(curUA.toLowerCase())) {
                isCheck = true;
            }
            userAgentItems.add(new CheckItem(userAgents[i], userAgents[i], isCheck));
        }
    }

    /**
     * Throws unless the host implements OnFragmentInteractionListener, so after a successful
     * attach listener, prefs and context are all set.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
            prefs = context.getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
            this.context = context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Unlike the handlers above, this checks listener for null, so calling it after detach does
     * nothing.
     */
    public void onButtonPressed(Bundle bundle) {
        if (listener != null) {
            listener.onFragmentInteraction(bundle);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the host references on detach keeps the fragment from holding the activity
        // after it is gone.
        listener = null;
        context = null;
    }

    /**
     * Updates the row that matches key with value and ignores any other key. Only a text size
     * change pushes new settings to the current browser page. That path casts context to
     * MainActivity and skips the update when there is no current browser fragment or it has no
     * AgentWeb instance yet.
     */
    public void updateChecked(String key, String value) {
        if (key.equals(getString(R.string.pref_key_user_agent))) {
            userAgentText.setText(value);
        } else if (key.equals(getString(R.string.pref_key_search_engine))) {
            searchEngineText.setText(value);
        } else if(key.equals(getString(R.string.pref_key_text_zoom_size))){
            textSizeText.setText(value);
            if(context != null){
                MainActivity activity = (MainActivity) context;
                if(activity.getCurrentBrowserFragment()!=null){
                    if(activity.getCurrentBrowserFragment().getAgentWeb()!=null){
                        activity.getCurrentBrowserFragment().updateWebSettings();
                    }
                }
            }
        }
    }


    /**
     * Writes one boolean asynchronously with apply; the file looked up here is the same one prefs
     * reads.
     */
    private void savePreference(String key, Boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                getString(R.string.pref_file_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
}
