/*
 * Shows a two-page tabbed screen, with history first and bookmarks second, in a ViewPager fed by a
 * child-fragment adapter over the titles and fragments lists that onViewCreated builds. The host
 * context must implement OnFragmentInteractionListener. onAttach stores the context and
 * onViewCreated reads it, so attach must come first. The toolbar back button and the system back
 * key share one rule: they leave selection ("choose") mode through closeChoose, or else ask the
 * host to close the screen with a close_bookmark bundle. While started, the fragment is registered
 * on the default EventBus and rewrites the toolbar title with the count of checked items, and
 * changeStatus keeps chooseMode and the back icon in step.
 */
package ciwi.browser.mini.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ciwi.browser.mini.R;
import ciwi.browser.mini.interfaces.OnFragmentInteractionListener;
import ciwi.browser.mini.models.CheckItemMessage;
import ciwi.browser.mini.utils.Utils;

import com.google.android.material.tabs.TabLayout;

import app.common.util.bundles.BundleBuilder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookmarkHistoryFragment extends Fragment {
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public List<String> titles;
    public List<Fragment> fragments;
    public OnFragmentInteractionListener listener;
    public Context context;
    public BookmarkPagerAdapter pagerAdapter;
    public TextView titleText;
    public RelativeLayout trashLayout, topbarBack;
    public boolean chooseMode = false;
    public HistoryFragment historyFragment;
    public BookmarkFragment bookmarkFragment;
    public ImageView backImage;

    /**
     * Delivered on the main thread because it writes to a view. It arrives only between onStart
     * and onStop, while the fragment is registered. A count of 3 shows the selected_num text
     * formatted with 3, and a count of zero or below shows selected_none.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckItemMessage message) {
        if (message.getNumber() > 0) {
            titleText.setText(getString(R.string.selected_num, message.getNumber()));
        } else {
            titleText.setText(getString(R.string.selected_none));
        }
    }

    /**
     * Serves the fragments list by position, so titles and fragments must stay the same length and
     * in matching order, because getCount reads only titles.
     */
    public class BookmarkPagerAdapter extends FragmentStatePagerAdapter {

        public BookmarkPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returning POSITION_NONE makes the pager treat every page as gone on each
         * notifyDataSetChanged, so all pages are removed and fetched again through getItem.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    public BookmarkHistoryFragment() {
        // Required empty public constructor
    }

    public static BookmarkHistoryFragment newInstance() {
        // The arguments Bundle is attached empty, so no values are passed in.
        BookmarkHistoryFragment fragment = new BookmarkHistoryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bookmark_history, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = view.findViewById(R.id.bookmark_tab);
        viewPager = view.findViewById(R.id.bookmark_viewpager);
        titleText = view.findViewById(R.id.common_toolbar_title);
        trashLayout = view.findViewById(R.id.history_top_trash);
        backImage = view.findViewById(R.id.common_img_back);


        Log.i("bookmark", "init content");
        // Index 0 is history and index 1 is bookmark in both lists, and the adapter and the tab
        // strip rely on that pairing.
        titles = new ArrayList<>();
        titles.add(context.getString(R.string.history));
        titles.add(context.getString(R.string.bookmark));
        fragments = new ArrayList<>();
        historyFragment = HistoryFragment.newInstance("history");
        fragments.add(historyFragment);
        bookmarkFragment = BookmarkFragment.newInstance("bookmark");
        fragments.add(bookmarkFragment);

        // The child fragment manager scopes the pages to this fragment, so they follow its
        // lifecycle rather than the activity's.
        pagerAdapter = new BookmarkPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Unselected tabs use tab_unactive in both themes, and selected tab text is white at night
        // and black otherwise.
        if (Utils.isNightMode(context)) {
            tabLayout.setTabTextColors(ContextCompat.getColor(context, R.color.tab_unactive), ContextCompat.getColor(context, R.color.white));
        } else {
            tabLayout.setTabTextColors(ContextCompat.getColor(context, R.color.tab_unactive), ContextCompat.getColor(context, R.color.black));
        }


        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.white));
        ViewCompat.setElevation(tabLayout, 10);
        // Creates one tab per page and takes each label from getPageTitle of the adapter set
        // above.
        tabLayout.setupWithViewPager(viewPager);

        topbarBack = view.findViewById(R.id.common_topbar_back);
        // In choose mode the first press only leaves that mode. Otherwise the host gets a bundle
        // marked from bookmark_history_fragment with action close_bookmark.
        topbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chooseMode) {
                    closeChoose();
                } else {
                    Bundle bundle = BundleBuilder.createBundle("from", "bookmark_history_fragment", "action", "close_bookmark");
                    listener.onFragmentInteraction(bundle);
                }

            }
        });
        backImage.setImageResource(R.drawable.ic_left_arrow);
        // Registered with this fragment as lifecycle owner, so it intercepts back only while the
        // fragment is started and is removed when the fragment is destroyed. Its branching matches
        // the toolbar back button.
        this.requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (chooseMode) {
                    closeChoose();
                } else {
                    Bundle bundle = BundleBuilder.createBundle("from", "bookmark_history_fragment", "action", "close_bookmark");
                    listener.onFragmentInteraction(bundle);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Fails at once with a RuntimeException if the host cannot take interaction bundles, since
        // every close path goes through listener.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("bookmark", "bookmarkhistory destroy");
        // Empties the page list and drops both child references once the fragment is destroyed.
        fragments.clear();
        historyFragment = null;
        bookmarkFragment = null;
    }

    /**
     * Tells both pages to leave choose mode, then restores the back arrow. Both child references
     * must be non-null, which holds from onViewCreated until onDestroy or onDetach.
     */
    public void closeChoose() {
        historyFragment.closeChoose();
        bookmarkFragment.closeChoose();
        changeStatus(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("bookmark", "setUserVisibleHint" + toString() + ";   isVisibleToUser:" + isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("bookmark", "bookmarkhistory resume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("bookmark", "bookmarkhistory paused");
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i("bookmark", "hidden=" + hidden);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
        listener = null;
        bookmarkFragment = null;
        historyFragment = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so each start registers once and the title updates
        // only reach a started fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * true enters choose mode and shows a close icon, false leaves it and shows a back arrow, each
     * in a night or day variant. The back button and the back key read chooseMode to choose
     * between closeChoose and closing the screen.
     */
    public void changeStatus(boolean mode) {
        chooseMode = mode;
        if (mode) {
            if (Utils.isNightMode(context)) {
                backImage.setImageResource(R.drawable.ic_close);
            } else {
                backImage.setImageResource(R.drawable.ic_close_black);
            }
        } else {
            if (Utils.isNightMode(context)) {
                backImage.setImageResource(R.drawable.ic_left_arrow_white);
            } else {
                backImage.setImageResource(R.drawable.ic_left_arrow);

            }

        }
    }

    /**
     * Sends the same close_bookmark bundle as the back button with the chosen url added, so one
     * message tells the host both to close and which link was picked.
     */
    public void clickBookmark(String url){
        Bundle bundle = BundleBuilder.createBundle("from", "bookmark_history_fragment", "action", "close_bookmark");
        bundle.putString("url",url);
        listener.onFragmentInteraction(bundle);
    }


}
