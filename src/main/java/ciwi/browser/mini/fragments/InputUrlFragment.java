/*
 * Fragment where the user types an address or search terms, or picks a past entry, and the result
 * goes back to the host activity as a Bundle with "from", "action" and "url" keys through
 * OnFragmentInteractionListener. onAttach stores the context, listener and preferences, and
 * onViewCreated depends on all three. onViewCreated wires the views, loads the stored InputHistory
 * rows newest first, and sets up two popups: one to delete or copy a history entry, one to pick a
 * search engine. The fragment is hidden and shown rather than recreated, so onHiddenChanged clears
 * the text, reloads history and turns the back callback on or off. openUrl turns the text in the
 * url field into either an address or a search URL.
 */
package ciwi.browser.mini.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import browser.listener.HistoryDeleteListener;
import browser.listener.InputEngineSelectListener;

import ciwi.browser.mini.MainActivity;
import ciwi.browser.mini.R;
import ciwi.browser.mini.adapters.InputHistoryAdapter;
import ciwi.browser.mini.adapters.SearchEnginesAdapter;
import ciwi.browser.mini.interfaces.OnFragmentInteractionListener;
import ciwi.browser.mini.models.InputHistory;
import ciwi.browser.mini.models.SearchEngineItem;
import ciwi.browser.mini.utils.DensityUtils;
import ciwi.browser.mini.utils.UrlUtils;
import ciwi.browser.mini.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class InputUrlFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; closeInputFragment and openUrl call through it, so
     * they must run only while the fragment is attached.
     */
    public OnFragmentInteractionListener listener;
    /**
     * The text that openUrl will act on, filled from the arguments, from the edit text on search
     * or Enter, or from a tapped history entry.
     */
    public String url ;
    /**
     * The attached activity; it is cast to MainActivity in onViewCreated and in openUrl.
     */
    public Context context;
    public LinearLayout backLayout,searchLayout;
    public EditText urlEditText;
    public ImageView  clearImage,lineImage;
    public LinearLayout urlContainer;
    public ListView historyList;
    public RelativeLayout clearHistoryLayout;
    public LinearLayout topBarLayout;
    public ImageView clearHistoryImage,searchIcon;
    public SharedPreferences preferences;
    /**
     * Rows in the same newest-first order as the list view, so a click position indexes straight
     * into this list.
     */
    public List<InputHistory> histories;
    public InputHistoryAdapter historyAdapter;
    /**
     * Kept so that a tap while a popup is already showing does not open a second one.
     */
    public PopupWindow searchEnginesPopup;
    public PopupWindow deletePopup;
    public OnBackPressedCallback backCallback;

    public InputUrlFragment() {
    }

    /**
     * param1 goes under the "url" key, which onCreate reads back into the url field.
     */
    public static InputUrlFragment newInstance(String param1, String param2) {
        InputUrlFragment fragment = new InputUrlFragment();
        Bundle args = new Bundle();
        args.putString("url", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString("url");
            getArguments().getString("param2");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_input_url, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        backLayout         = v.findViewById(R.id.ll_back);
        searchLayout       = v.findViewById(R.id.ll_search);
        urlEditText        = v.findViewById(R.id.edt_url);
        clearImage         = v.findViewById(R.id.img_clear);
        lineImage          = v.findViewById(R.id.img_line);
        urlContainer       = v.findViewById(R.id.ly_url_r_container);
        clearHistoryLayout = v.findViewById(R.id.input_url_clear_layout);
        searchIcon         = v.findViewById(R.id.input_search_icon);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputUrlFragment.this.closeInputFragment();
            }
        });
        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which swaps the search button back out
                // for the back button.
                urlEditText.setText("");
            }
        });
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openUrl reads the url field, not the edit text, so the current text must be
                // copied in first.
                url = urlEditText.getText().toString();
                openUrl(InputUrlFragment.this);
            }
        });
        urlEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one Enter press opens the page once rather than
                // on both down and up; returning false leaves the key to the default handling.
                if (event != null && keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    url = urlEditText.getText().toString();
                    openUrl(InputUrlFragment.this);
                }

                return false;
            }
        });

        urlEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Back and search are never shown together: empty text shows back only, any text
                // shows clear, the divider and search.
                if (TextUtils.isEmpty(s.toString())) {
                    clearImage.setVisibility(View.GONE);
                    lineImage.setVisibility(View.GONE);
                    backLayout.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.GONE);
                } else  {
                    clearImage.setVisibility(View.VISIBLE);
                    lineImage.setVisibility(View.VISIBLE);
                    backLayout.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // setUrl writes only the edit text and leaves the url field as it was.
        setUrl(((MainActivity) context).getCurrentBrowserFragment().getUrl());
        // This writes the url field from onCreate over the text setUrl just placed; selectAll then
        // lets the first keystroke replace it.
        urlEditText.setText(url);
        if (!TextUtils.isEmpty(url)) {
            urlEditText.selectAll();
        }
        urlEditText.setFocusable(true);
        urlEditText.setFocusableInTouchMode(true);
        // Focus must come before showSoftInput, which only opens the keyboard for the focused
        // view.
        urlEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(urlEditText, 0);
        // "createdat desc" puts the newest entry at position 0.
        histories = LitePal.order("createdat desc").find(InputHistory.class);

        for (InputHistory history: histories){
            Log.i( "input url",history.getCreatedAt()+"||"+history.getTitle());
        }
        historyAdapter = new InputHistoryAdapter(context, histories);
        historyList = v.findViewById(R.id.input_url_history);
        historyList.setAdapter(historyAdapter);

        // Only made visible here and in onHiddenChanged; the clear button hides it again.
        if(histories.size() > 0){
            clearHistoryLayout.setVisibility(View.VISIBLE);
        }


        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InputHistory history = histories.get(position);
                url = history.getUrl();
                openUrl(InputUrlFragment.this);
            }
        });

        // Opens a small popup beside the pressed row offering delete and copy-link.
        historyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                Log.d("ABC", "top=" + view.getTop() + " left= " + view.getLeft());

                int[] location = new int[2];
                // Y starts as the top of the pressed row in window coordinates.
                view.getLocationInWindow(location);
                int X = location[0];
                int Y = location[1];
                DisplayMetrics dm = getResources().getDisplayMetrics();
                int Height = dm.heightPixels;

                // h is roughly the popup height plus margin, and offset is added again below when
                // placing the popup.
                int h = DensityUtils.dip2px(context, 110);
                int offset = DensityUtils.dip2px(context, 50);
                // Show the popup above the item when it would run off the bottom of the screen
                if(Y + h + 50 > Height){
                    // For example, with h = 330, offset = 150, Height = 2000 and Y = 1700: 1700 +
                    // 330 + 50 = 2080 exceeds 2000, so Y becomes 1220 and the popup is placed at
                    // 1220 + 150 = 1370. Note the test adds a raw 50 pixels while the shift uses
                    // offset.
                    Y = Y - h - offset;
                }

                // The popup is rebuilt on each long press; this check only stops a second one
                // while one is showing.
                if (deletePopup == null || !deletePopup.isShowing()) {


                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View popupView = inflater.inflate(R.layout.delete_popup_window,null,false);
                    View anchor = LayoutInflater.from(context).inflate(R.layout.fragment_input_url,null);

                    deletePopup = new PopupWindow(popupView,DensityUtils.dip2px(context, 120),DensityUtils.dip2px(context, 100));
                    deletePopup.setBackgroundDrawable(new BitmapDrawable());
                    deletePopup.setOutsideTouchable(true);
                    // Focusable with outside touch allowed means a tap elsewhere dismisses the
                    // popup.
                    deletePopup.setFocusable(true);

                    deletePopup.showAtLocation(anchor, Gravity.CENTER_HORIZONTAL|Gravity.TOP,X, Y + DensityUtils.dip2px(context, 50));

                    TextView deleteHistory =  popupView.findViewById(R.id.popup_delete);
                    TextView copyHistoryUrl = popupView.findViewById(R.id.popup_copy_link);
                    // The position is captured when the popup opens, so both actions act on the
                    // row that was long-pressed.
                    deleteHistory.setOnClickListener(new HistoryDeleteListener(InputUrlFragment.this, position));
                    copyHistoryUrl.setOnClickListener((View pw) -> {
                        copyHistoryUrl(position, pw);
                    });
                }
                // Returning true consumes the long press, so the item click does not also open the
                // entry.
                return true;
            }
        });



        topBarLayout = v.findViewById(R.id.input_top_bar_layout);
        clearHistoryImage = v.findViewById(R.id.input_url_clear_history);
        clearHistoryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes every stored history row, then empties the in-memory list too so the
                // adapter shows nothing.
                LitePal.deleteAll(InputHistory.class);
                if(histories != null){
                    histories.clear();
                }
                historyAdapter.notifyDataSetChanged();
                clearHistoryLayout.setVisibility(View.GONE);
            }
        });

        if(Utils.isNightMode(context)){
            topBarLayout.setBackgroundResource(R.color.common_top_bar_bg_night);
            historyList.setBackgroundResource(R.color.bottom_bar_bg_night);
            clearHistoryLayout.setBackgroundResource(R.color.bottom_bar_bg_night);
            clearHistoryImage.setBackgroundResource(R.drawable.ic_trash_white);
        } else {
            clearHistoryImage.setBackgroundResource(R.drawable.ic_trash);
        }
        // The lowercased engine name is used as a drawable name, so "DuckDuckGo" maps to
        // duckduckgo, matching the icons listed below.
        String engineName = preferences.getString(getString(R.string.pref_key_search_engine),"google");
        int id = context.getResources().getIdentifier(engineName.toLowerCase(), "drawable", context.getPackageName());
        searchIcon.setImageResource(id);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Fixed offsets from the top-start corner place the engine list under the search
                // icon.
                int X = DensityUtils.dip2px(context, 15);
                int Y = DensityUtils.dip2px(context, 70);
                if (searchEnginesPopup == null || !searchEnginesPopup.isShowing()) {


                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View popupView = inflater.inflate(R.layout.search_engines_popup_window,null,false);
                    View anchor = LayoutInflater.from(context).inflate(R.layout.fragment_input_url,null);

                    searchEnginesPopup = new PopupWindow(popupView,DensityUtils.dip2px(context, 150),ViewGroup.LayoutParams.WRAP_CONTENT);
                    searchEnginesPopup.setBackgroundDrawable(new BitmapDrawable());
                    searchEnginesPopup.setOutsideTouchable(true);
                    searchEnginesPopup.setFocusable(true);

                    searchEnginesPopup.showAtLocation(anchor, Gravity.TOP|Gravity.START ,X, Y);

                    ListView searchList =  popupView.findViewById(R.id.search_engine_list);
                    // The six engines here are handed to InputEngineSelectListener with the list,
                    // so a tapped row's position selects the matching entry.
                    ArrayList<SearchEngineItem> enginesList = new ArrayList<>();
                    enginesList.add(new SearchEngineItem("Google",R.drawable.google));
                    enginesList.add(new SearchEngineItem("Bing",R.drawable.bing));
                    enginesList.add(new SearchEngineItem("Yahoo",R.drawable.yahoo));
                    enginesList.add(new SearchEngineItem("DuckDuckGo",R.drawable.duckduckgo));
                    enginesList.add(new SearchEngineItem("Baidu",R.drawable.baidu));
                    enginesList.add(new SearchEngineItem("Yandex",R.drawable.yandex));
                    SearchEnginesAdapter adapter = new SearchEnginesAdapter(context, enginesList);
                    searchList.setAdapter(adapter);
                    searchList.setOnItemClickListener(new InputEngineSelectListener(InputUrlFragment.this, enginesList));


                }
            }
        });

        // The callback is tied to this fragment's lifecycle. Hiding the fragment does not stop
        // that lifecycle, so onHiddenChanged turns the callback off while the fragment is hidden.
        backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                InputUrlFragment.this.closeInputFragment();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, backCallback);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; otherwise attaching fails at once instead
        // of at the first callback.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        this.context = context;
        // Opened here because onViewCreated reads the engine name from it before any click can
        // happen.
        preferences = context.getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both are nulled so the detached activity is not held.
        listener = null;
        this.context = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The back callback is enabled only while the fragment is visible, so a hidden fragment
        // never consumes back presses.
        backCallback.setEnabled(!hidden);
        if(hidden){
            // Emptying the text also resets the buttons through the text watcher.
            urlEditText.setText("");
        } else {
            urlEditText.setFocusable(true);
            urlEditText.setFocusableInTouchMode(true);
            urlEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(urlEditText, 0);

            Log.i("history" , "show hidden");
            if(histories != null){
                histories.clear();
            }
            // History is reloaded on every show because entries may have been added while hidden.
            histories = LitePal.order("createdat desc").find(InputHistory.class);
            // The adapter's field is pointed at the new list before notifying, since histories now
            // refers to a different list.
            historyAdapter.histories = histories;
            historyAdapter.notifyDataSetChanged();
            // Only ever made visible here; an empty result leaves the layout as it was.
            if(histories.size() > 0){
                clearHistoryLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the keyboard, then sends a "close_input_url" action; what closing means is left to the
     * host.
     */
    public void closeInputFragment(){
        Bundle bundle = new Bundle();
        bundle.putString("from", "input_url_fragment");
        bundle.putString("action", "close_input_url");
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if(imm != null){
            imm.hideSoftInputFromWindow(urlEditText.getWindowToken(),0);
        }
        listener.onFragmentInteraction(bundle);
    }

    public void copyHistoryUrl(int position, View v) {
        // position comes from the long press that opened deletePopup.
        InputHistory history = histories.get(position);
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The URL string is used both as the clip label and as the clip's Uri.
        ClipData clip = ClipData.newRawUri(history.getUrl(), Uri.parse(history.getUrl()));
        clipboardManager.setPrimaryClip(clip);
        Toast.makeText(context, getString(R.string.copy_link_success), Toast.LENGTH_SHORT).show();
        // Closes the delete/copy popup after the copy succeeds.
        deletePopup.dismiss();
    }

    // Opens the entered text as a URL, or searches for it with the selected search engine
    public static void openUrl(InputUrlFragment inputUrlFragment) {
        // A static helper, so every field is read through the passed fragment; the keyboard is
        // hidden using the activity's window token.
        InputMethodManager imm = (InputMethodManager) inputUrlFragment.context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((MainActivity) inputUrlFragment.context).getWindow().getDecorView().getWindowToken(),0);

        Bundle bundle = new Bundle();
        bundle.putString("from", "input_url_fragment");
        bundle.putString("action", "go_url");
        String url;
        // UrlUtils.isUrl decides the branch; text judged to be an address goes through
        // UrlUtils.checkUrl before being sent.
        if(UrlUtils.isUrl(inputUrlFragment.url)){
            url = UrlUtils.checkUrl(inputUrlFragment.url);
        }else {
            // This reads the literal key "search_engine", defaulting to "google". The typed text
            // is encoded and appended to that engine's search prefix.
            String searchEngine = inputUrlFragment.preferences.getString("search_engine", "google");
            Log.i("search", searchEngine + "||" + UrlUtils.getSearchUrl(searchEngine));
            // For example, if isUrl rejects hello world, Uri.encode gives hello%20world, which is
            // appended to the engine's prefix.
            url = UrlUtils.getSearchUrl(searchEngine) + Uri.encode(inputUrlFragment.url);
        }
        // The host receives from, action "go_url" and the final url.
        bundle.putString("url",url);

        // The host decides how to load the url and whether to close this fragment.
        inputUrlFragment.listener.onFragmentInteraction(bundle);
    }
    /**
     * Shows the given address in the edit text without touching the url field.
     */
    public void setUrl(String url) {
        // about:blank is shown as an empty box instead of a real address.
        if(url == null || url.equals("about:blank")){
            urlEditText.setText("");
        } else {
            urlEditText.setText(url);
        }
        // This tests the argument, not the box, so about:blank still selects all and shows the
        // keyboard even though the text is empty.
        if(!TextUtils.isEmpty(url)) {
            urlEditText.selectAll();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(urlEditText, 0);
        }
    }
}
