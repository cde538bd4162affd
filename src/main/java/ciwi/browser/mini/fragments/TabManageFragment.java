/*
 * Shows the host activity's open browser tabs as a two-column grid and turns user actions into
 * Bundles sent to the activity. refreshTabs rebuilds the tabs list from MainActivity's browser
 * fragment list, and the TabAdapter built over that list redraws it. This happens when the view is
 * created, when the fragment is shown again and when it becomes visible to the user. Back, add,
 * clear and tab-select actions go out as "from"/"action" pairs through
 * OnFragmentInteractionListener, so the activity does the fragment switching. Removing one of
 * several tabs is handled here directly, including its stored row, the current index and the saved
 * preference. Clicks rely on context and listener, which onAttach sets and onDetach clears.
 */
package ciwi.browser.mini.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import ciwi.browser.mini.MainActivity;
import ciwi.browser.mini.R;
import ciwi.browser.mini.adapters.TabAdapter;
import ciwi.browser.mini.interfaces.OnFragmentInteractionListener;
import ciwi.browser.mini.models.Tab;

import app.common.util.bundles.BundleBuilder;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class TabManageFragment extends Fragment {

    public Context context;
    public OnFragmentInteractionListener listener;

    public RelativeLayout backLayout;
    public RelativeLayout addLayout;
    public RelativeLayout trashLayout;

    /**
     * Upper bound on open browser fragments checked by the add button; at 10 or more a toast is
     * shown and no add action is sent.
     */
    public int tabLimit = 10;

    public TabAdapter adapter;
    public RecyclerView tabList;
    /**
     * One Tab per browser fragment, in the activity's list order, so a position here is also an
     * index into getBrowserFragmentList(). refreshTabs clears and refills this same instance
     * rather than replacing it, because the adapter was constructed with it.
     */
    public List<Tab> tabs = new ArrayList<>();

    public TabManageFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the two strings in the arguments under "param1" and "param2", which onCreate reads
     * back.
     */
    public static TabManageFragment newInstance(String param1, String param2) {
        TabManageFragment fragment = new TabManageFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clearing first keeps the list a one-to-one copy of the current fragments, with titles, URLs
     * and thumbnails taken at call time. The null check covers the call from onViewCreated, which
     * runs before the adapter exists.
     */
    public final void refreshTabs() {
        List<BrowserFragment> fragmentList = ((MainActivity) context).getBrowserFragmentList();
        tabs.clear();
        Log.i("visible", String.valueOf(fragmentList.size()));
        for (int i = 0; i < fragmentList.size(); i++) {
            BrowserFragment fragment = fragmentList.get(i);
            Log.i("visible title", fragment.getPageTitle() + " || " + fragment.getUrl());
            this.tabs.add(new Tab(fragment.getPageTitle(), fragment.getUrl(), fragment.getThumbnail()));
        }

        if (adapter != null) adapter.notifyDataSetChanged();

    }

    /**
     * Asks the activity to close this screen; both the back layout and the system back callback
     * use it.
     */
    public void closeTabManageFragment() {
        Bundle extras = BundleBuilder.createBundle(
                "from", "tab_manage_fragment",
                "action", "close_tab_manage_fragment");
        listener.onFragmentInteraction(extras);
    }

    /**
     * Keeps the host as both listener and context. A host that does not implement
     * OnFragmentInteractionListener makes attaching fail with a RuntimeException. Later casts of
     * context to MainActivity also assume the host is that activity.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
            this.context = context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String param1 = getArguments().getString("param1");
            String param2 = getArguments().getString("param2");
        }

        // The slide-from-bottom enter and fade exit transitions are set only on API 21 and above,
        // where android.transition is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition transition = TransitionInflater.from(requireContext()).inflateTransition(android.R.transition.slide_bottom);
            setEnterTransition(transition);
            setExitTransition(new Fade());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_manage, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        //Remove all references
        listener = null;
        context = null;
    }

    /**
     * When the fragment is shown again, the highlighted tab is synced with the activity's current
     * index before the list is rebuilt; when it is hidden, only a log line is written.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            Log.i("visible", "no");
        } else {
            if (context != null) {
                adapter.setActiveIndex(((MainActivity) context).getCurBrowserIndex());
            }
            refreshTabs();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        backLayout = view.findViewById(R.id.rl_tabs_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeTabManageFragment();
            }
        });

        addLayout = view.findViewById(R.id.rl_tabs_add);
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity activity = ((MainActivity) context);
                // The count comes from the activity's live fragment list rather than from tabs, so
                // the limit holds even if the grid is stale.
                if (activity.getBrowserFragmentList().size() >= tabLimit) {
                    Toast.makeText(activity, "tabs limit 10", Toast.LENGTH_SHORT).show();
                    return;
                }
                Bundle extras = BundleBuilder.createBundle(
                        "from", "tab_manage_fragment",
                        "action", "add_browser_fragment");
                listener.onFragmentInteraction(extras);
            }
        });

        trashLayout = view.findViewById(R.id.rl_tab_trash);
        trashLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle extras = BundleBuilder.createBundle(
                        "from", "tab_manage_fragment",
                        "action", "clear_browser_fragment");
                listener.onFragmentInteraction(extras);
            }
        });

        // Runs before the adapter is created, so here it only fills tabs and the adapter starts
        // with the filled list.
        refreshTabs();

        tabList = view.findViewById(R.id.tab_list);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        tabList.setLayoutManager(layoutManager);
        adapter = new TabAdapter(tabs);
        // context is null once the fragment is detached; the highlighted tab is set only while it
        // is attached.
        if (context != null){
            adapter.setActiveIndex(((MainActivity) context).getCurBrowserIndex());
        }
        adapter.setOnItemClickListener(new TabAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, TabAdapter.ViewName viewName, int position) {
                Bundle extras;
                if (viewName == TabAdapter.ViewName.REMOVE) {
                    MainActivity activity = ((MainActivity) context);
                    int activeIndex = activity.getCurBrowserIndex();
                    // The last remaining tab is not removed here; instead the clear action is
                    // sent, the same as the trash button.
                    if (activity.getBrowserFragmentList().size() > 1) {
                        BrowserFragment fragment = activity.getBrowserFragmentList().get(position);
                        //Delete the saved tab in db
                        if (fragment.getTabId() > 0) {
                            // Only a positive tab id is treated as a stored row; ids of zero or
                            // below skip the database delete.
                            LitePal.delete(Tab.class, fragment.getTabId());
                        }
                        // Both lists drop the same position, so they stay aligned index for index.
                        activity.getBrowserFragmentList().remove(position);
                        tabs.remove(position);

                        // Example: with 4 tabs and active 2, removing 2 leaves 3 tabs and makes
                        // the new last tab (2) active. Removing 0 shifts active to 1. Removing 3
                        // leaves active at 2.
                        if (position == activeIndex) {
                            activeIndex = tabs.size();
                            activeIndex--;
                        } else if (position < activeIndex) {
                            activeIndex--;
                        }

                        activity.setCurBrowserIndex(activeIndex);

                        // The new index is stored under the current-tab key in the app's private
                        // preference file; apply writes it asynchronously.
                        SharedPreferences pref = activity.getSharedPreferences(
                                getString(R.string.pref_file_name), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putInt(getString(R.string.pref_key_current_tab), activeIndex);
                        editor.apply();

                        adapter.setActiveIndex(activity.getCurBrowserIndex());
                        // notifyItemRemoved animates the removal, and the range change rebinds the
                        // items that follow, whose positions and active highlight may have
                        // shifted.
                        adapter.notifyItemRemoved(position);
                        adapter.notifyItemRangeChanged(position, adapter.getItemCount());

                    } else {
                        extras = BundleBuilder.createBundle(
                                "from", "tab_manage_fragment",
                                "action", "clear_browser_fragment");
                        listener.onFragmentInteraction(extras);
                    }
                } else {
                    // Any other clicked view selects the tab: its position goes in "tab_position"
                    // so the activity can show that fragment.
                    extras = BundleBuilder.createBundle(
                            "from", "tab_manage_fragment",
                            "action", "change_show_browser_fragment");
                    extras.putInt("tab_position", position);
                    listener.onFragmentInteraction(extras);
                }
            }
        });
        tabList.setAdapter(adapter);

        // The callback is registered with this fragment as lifecycle owner, so back closes the tab
        // screen only while the fragment is at least started.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Log.d("handle", "tab back");
                closeTabManageFragment();
            }
        });
    }

    /**
     * When the fragment becomes visible to the user, the tab list is rebuilt and redrawn.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refreshTabs();
            adapter.notifyDataSetChanged();
        }
    }

}
