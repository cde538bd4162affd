/*
 * Builds a bottom-sheet menu with a main grid of ten entries and a toolbox grid of four, and turns
 * taps into bundles for the host activity. onCreateDialog inflates the sheet, creates the animator
 * and finds the back button before it calls initView. initView wires the grid and calls initMenu,
 * which fills both lists using the preferences and the current browser fragment. Most taps put
 * from = bottom_dialog_fragment and an action into a Bundle, pass it to the listener, log a
 * bottom_menu_click analytics event with a menu_name, and dismiss the sheet. The toolbox entry and
 * the back button instead swap the adapter's list, flip toolboxMode and replay the bounce
 * animation.
 */
package ciwi.browser.mini.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ciwi.browser.mini.MainActivity;
import ciwi.browser.mini.R;
import ciwi.browser.mini.adapters.BottomDialogAdapter;
import ciwi.browser.mini.interfaces.OnFragmentInteractionListener;
import ciwi.browser.mini.models.BottomMenu;
import ciwi.browser.mini.utils.AppUtils;
import ciwi.browser.mini.utils.Utils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BottomDialogFragment extends BottomSheetDialogFragment {
    public OnFragmentInteractionListener listener;
    public List<BottomMenu> mainMenus;//主菜单项目
    public List<BottomMenu> toolboxMenus;//工具箱项目
    public BottomDialogAdapter adapter;//选项菜单
    public boolean toolboxMode = false;//是否显示工具
    public ImageView backButton;//返回菜单按钮
    public Context context;//上下文对象
    public SharedPreferences preferences;//偏好设置
    public AnimatorSet menuAnimator;//动画
    /**
     * Set by initMenu from the current browser fragment. The main-grid handler reads it so the
     * full-screen entry sends nothing on game pages.
     */
    public boolean isGame = false;//是否游戏
    /**
     * Taken from the sheet's parent view in onCreateDialog. onStart expands it and the down button
     * hides it.
     */
    public BottomSheetBehavior behavior;//底部表单行为
    public GridView menuGrid;
    public RelativeLayout downButton;
    public FirebaseAnalytics analytics;

    public void doclick(View view) {

    }


    public BottomDialogFragment() {
        // Required empty public constructor
    }

    /**
     * 初始化界面
     */
    public void initView(View view) {
        // The grid background follows the stored night-mode preference read from preferences,
        // which onAttach sets. The dialog container in onCreateDialog uses Utils.isNightMode
        // instead.
        FrameLayout btGridWrap = view.findViewById(R.id.bt_grid_wrap);
        btGridWrap.setBackgroundResource(preferences.getBoolean(context.getString(R.string.pref_key_night_mode), false) ? R.color.bottom_bar_bg_night : R.color.bottom_bar_bg);
        // Goes back from the toolbox to the main grid without dismissing. The button is made
        // visible when the toolbox opens and hidden here.
        backButton.setOnClickListener(v -> {
            adapter.setMenus(mainMenus);
            toolboxMode = false;
            backButton.setVisibility(View.GONE);
            menuAnimator.start();
        });
        menuGrid = view.findViewById(R.id.bt_menu_grid);
        // Fresh lists are created before initMenu fills them, and the adapter is then built on
        // mainMenus, so the main grid shows first.
        mainMenus = new ArrayList<>();
        toolboxMenus = new ArrayList<>();
        initMenu();
        // The grid and the back button bounce together. Seven evenly spaced keyframes over 700 ms
        // give six steps of about 117 ms each: rise 30 px, settle, rise 15 px, then settle at 0.
        menuAnimator.playTogether(ObjectAnimator.ofFloat(menuGrid, "translationY", 0, 0, -30, 0, -15, 0, 0),
                ObjectAnimator.ofFloat(backButton, "translationY", 0, 0, -30, 0, -15, 0, 0));
        menuAnimator.setDuration(700);
        adapter = new BottomDialogAdapter(mainMenus, context);
        menuGrid.setAdapter(adapter);
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                Bundle analyticBundle = new Bundle();
                // position indexes whichever list the adapter holds at that moment, so toolboxMode
                // decides which switch reads it.
                if (toolboxMode) {
                    switch (position) {
                        case 0:
                            // Shares the current page URL. If there is no current browser fragment
                            // or its URL is empty, it shares the share_text string followed by a
                            // store link built from the package name instead. The chooser title
                            // differs between the two cases.
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            // The host must be MainActivity, or this cast throws
                            // ClassCastException.
                            MainActivity activity = (MainActivity) context;
                            if (activity != null) {
                                BrowserFragment fragment = activity.getCurrentBrowserFragment();
                                String chooserTitle;
                                if (fragment == null || fragment.getUrl().equals("")) {
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.share_text)
                                            + " https://play.google.com/store/apps/details?id=" + AppUtils.getPackageName(activity));
                                    chooserTitle = "Share browser";
                                } else {
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, fragment.getUrl());
                                    chooserTitle = "Share url";
                                }
                                Intent intent = Intent.createChooser(shareIntent, chooserTitle);
                                startActivity(intent);
                            }
                            analyticBundle.putString("menu_name", "share");
                            analytics.logEvent("bottom_menu_click", analyticBundle);
                            break;
                        // Positions 1 to 3 of the toolbox each forward one action to the host:
                        // download_page, find_on_page or scan.
                        case 1:
                            bundle.putString("from", "bottom_dialog_fragment");
                            bundle.putString("action", "download_page");
                            listener.onFragmentInteraction(bundle);
                            analyticBundle.putString("menu_name", "download_page");
                            analytics.logEvent("bottom_menu_click", analyticBundle);
                            break;
                        case 2:
                            bundle.putString("from", "bottom_dialog_fragment");
                            bundle.putString("action", "find_on_page");
                            listener.onFragmentInteraction(bundle);
                            analyticBundle.putString("menu_name", "find_on_page");
                            analytics.logEvent("bottom_menu_click", analyticBundle);
                            break;
                        case 3:
                            bundle.putString("from", "bottom_dialog_fragment");
                            bundle.putString("action", "scan");
                            listener.onFragmentInteraction(bundle);
                            analyticBundle.putString("menu_name", "scann");
                            analytics.logEvent("bottom_menu_click", analyticBundle);
                            break;
                        // Any other position does nothing and leaves the sheet open.
                        default:
                            return;
                    }
                    // Each handled toolbox tap closes the sheet after it dispatches.
                    dismiss();
                } else {
                    switch (position) {
                        // Positions 0 to 6 and 9 each forward one action named after the entry in
                        // initMenu's order.
                        case 0:
                            bundle.putString("from", "bottom_dialog_fragment");
                            bundle.putString("action", "add_bookmark");
                            listener.onFragmentInteraction(bundle);
                            analyticBundle.putString("menu_name", "add_bookmark");
                            analytics.logEvent("bottom_menu_click", analyticBundle);
                            break;
                        case 1:
                            bundle.putString("from", "bottom_dialog_fragment");
                            bundle.putString("action", "show_bookmark");
                            listener.onFragmentInteraction(bundle);
                            analyticBundle.putString("menu_name", "show_bookmark");
                            analytics.logEvent("bottom_menu_click", analyticBundle);
                            break;
                        case 2:
                            bundle.putString("from", "bottom_dialog_fragment");
                            bundle.putString("action", "show_download_fragment");
                            listener.onFragmentInteraction(bundle);
                            analyticBundle.putString("menu_name", "show_download_fragment");
                            analytics.logEvent("bottom_menu_click", analyticBundle);
                            break;
                        case 3:
                            bundle.putString("from", "bottom_dialog_fragment");
                            bundle.putString("action", "show_settings_fragment");
                            listener.onFragmentInteraction(bundle);
                            analyticBundle.putString("menu_name", "show_settings_fragment");
                            analytics.logEvent("bottom_menu_click", analyticBundle);
                            break;
                        case 4:
                            bundle.putString("from", "bottom_dialog_fragment");
                            bundle.putString("action", "switch_night_mode");
                            listener.onFragmentInteraction(bundle);
                            analyticBundle.putString("menu_name", "switch_night_mode");
                            analytics.logEvent("bottom_menu_click", analyticBundle);
                            break;
                        case 5:
                            bundle.putString("from", "bottom_dialog_fragment");
                            bundle.putString("action", "switch_incognito_mode");
                            listener.onFragmentInteraction(bundle);
                            analyticBundle.putString("menu_name", "switch_incognito_mode");
                            analytics.logEvent("bottom_menu_click", analyticBundle);
                            break;
                        case 6:
                            bundle.putString("from", "bottom_dialog_fragment");
                            bundle.putString("action", "switch_desktop_mode");
                            listener.onFragmentInteraction(bundle);
                            analyticBundle.putString("menu_name", "switch_desktop_mode");
                            analytics.logEvent("bottom_menu_click", analyticBundle);
                            break;
                        case 7:
                            // On a game page the entry shows a disabled icon and sends nothing,
                            // but the break still reaches dismiss below.
                            if (!isGame) {
                                bundle.putString("from", "bottom_dialog_fragment");
                                bundle.putString("action", "open_full_mode");
                                listener.onFragmentInteraction(bundle);
                                analyticBundle.putString("menu_name", "open_full_mode");
                                analytics.logEvent("bottom_menu_click", analyticBundle);
                            }
                            break;
                        case 8:
                            // Switches the grid to the toolbox in place, and return skips the
                            // dismiss below so the sheet stays open.
                            adapter.setMenus(toolboxMenus);
                            toolboxMode = true;
                            backButton.setVisibility(View.VISIBLE);
                            menuAnimator.start();
                            analyticBundle.putString("menu_name", "toolbox");
                            analytics.logEvent("bottom_menu_click", analyticBundle);
                            return;
                        case 9:
                            bundle.putString("from", "bottom_dialog_fragment");
                            bundle.putString("action", "exit_app");
                            listener.onFragmentInteraction(bundle);
                            analyticBundle.putString("menu_name", "exit_app");
                            analytics.logEvent("bottom_menu_click", analyticBundle);
                            break;
                        default:
                            // Unlisted positions return before dismiss, so the sheet stays open.
                            return;
                    }
                    dismiss();

                }
            }
        });
        // Hides the sheet by setting STATE_HIDDEN on behavior, which onCreateDialog assigns before
        // initView runs.
        downButton = view.findViewById(R.id.bt_menu_down);
        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
    }

    public void initMenu() {
        // This order is the position order handled by the non-toolbox switch in initView, from 0
        // (add bookmark) to 9 (quit). Reordering iconRes or titles without the switch changes what
        // a tap does.
        int[] iconRes = new int[]{R.drawable.ic_bt_bookmark, R.drawable.ic_bt_history, R.drawable.ic_bt_download,
                R.drawable.ic_bt_settings, R.drawable.ic_bt_night_btn, R.drawable.ic_bt_incognito, R.drawable.ic_desktop, R.drawable.ic_full_screen, R.drawable.ic_toolbox
                , R.drawable.ic_bt_quit};
        String[] titles = new String[]{getString(R.string.add_to), getString(R.string.bm_history), getString(R.string.download), getString(R.string.settings), getString(R.string.night)
                , getString(R.string.incognito), getString(R.string.desktop), getString(R.string.fullscreen), getString(R.string.toolbox), getString(R.string.quit)};
        // Both loops call getCurrentBrowserFragment on this activity and use the result directly,
        // so a current browser fragment must exist when the menu is built.
        MainActivity activity = (MainActivity) requireActivity();
        // The bound of 10 must equal the length of both iconRes and titles.
        for (int i = 0; i < 10; i++) {
            Map<String, Object> map = new HashMap<>();
            int drawable_res = iconRes[i];
            // Entries 5, 4 and 6 switch to an "on" icon when incognito, night or desktop mode is
            // active, and entry 7 switches to a disabled icon on game pages. Titles never change.
            if (i == 5 && preferences.getBoolean(getString(R.string.pref_key_incognito_mode), false)) {
                drawable_res = R.drawable.ic_bt_incognito_on;
            }
            if (Utils.isNightMode(context) && i == 4) {
                drawable_res = R.drawable.ic_bt_night_btn_on;
            }
            if (i == 6 && preferences.getBoolean(getString(R.string.pref_key_desktop), false)) {
                drawable_res = R.drawable.ic_desktop_on;
            }
            // Reassigned on every pass, so after the loop isGame holds the current browser
            // fragment's value for the click handler.
            isGame = activity.getCurrentBrowserFragment().getIsGame();
            if (i == 7 && isGame) {
                drawable_res = R.drawable.ic_full_screen_disabled;
            }
            mainMenus.add(new BottomMenu(titles[i], drawable_res));
        }

        // Toolbox order matches the toolbox switch in initView: 0 share, 1 save page, 2 find in
        // page, 3 scan.
        int[] iconTools = new int[]{R.drawable.ic_bt_share, R.drawable.ic_save_webpage, R.drawable.ic_find_in_page, R.drawable.ic_scan};
        String[] toolTitles = new String[]{getString(R.string.share), getString(R.string.save_webpage), getString(R.string.find_in_page), getString(R.string.scanner)};
        boolean isHome = activity.getCurrentBrowserFragment().getIsHome();
        for (int i = 0; i < 4; i++) {
            int drawable_res = iconTools[i];
            // On the home page, save page and find in page get disabled icons. Only the icon
            // changes, and the click handler still sends their actions.
            if (i == 1 && isHome) {
                drawable_res = R.drawable.ic_save_webpage_disabled;
            }
            if (i == 2 && isHome) {
                drawable_res = R.drawable.ic_find_in_page_disabled;
            }
            toolboxMenus.add(new BottomMenu(toolTitles[i], drawable_res));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Analytics is created first because every tap handler logs through it.
        analytics = FirebaseAnalytics.getInstance(requireContext());
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.dialog_bottom_sheet, null);
        // The animator and backButton must exist before initView, which adds animations to
        // menuAnimator and a click listener to backButton.
        menuAnimator = new AnimatorSet();
        if (Utils.isNightMode(context)) {
            view.findViewById(R.id.bottom_dialog_container).setBackgroundResource(R.drawable.shape_corner_bt_dialog_night);
        } else {
            view.findViewById(R.id.bottom_dialog_container).setBackgroundResource(R.drawable.shape_corner_bt_dialog);
        }
        // Setting the content first gives the view a parent, the bottom-sheet container. The
        // container is then made transparent so the rounded background drawable shows, and the
        // behavior is taken from it.
        dialog.setContentView(view);
        ((View) view.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        behavior = BottomSheetBehavior.from((View) view.getParent());
        backButton = view.findViewById(R.id.bt_menu_back);
        initView(view);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof OnFragmentInteractionListener) {
            // Fails at once with a RuntimeException if the host cannot take interaction bundles,
            // since nearly every tap goes through listener.
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // preferences must be ready before onCreateDialog, since initView and initMenu read the
        // night, incognito and desktop flags from it.
        preferences = context.getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host references, so the tap handlers, which use listener and context, must not
        // run after detach.
        listener = null;
        context = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Opens the sheet fully expanded rather than at its peek height. behavior is already set
        // because onCreateDialog runs before onStart for a dialog fragment.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
