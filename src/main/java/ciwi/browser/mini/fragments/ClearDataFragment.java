/*
 * Shows three check boxes and, when the clear text is tapped, wipes the checked kinds of browsing
 * data: the web view disk cache, all cookies, or the stored History and InputHistory rows. The
 * host activity must implement OnFragmentInteractionListener; onAttach keeps it and onDetach drops
 * it. Both the top bar arrow and the system back key go through closeFragment, which sends the
 * host a Bundle asking it to close this screen instead of removing the fragment directly.
 */
package ciwi.browser.mini.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ciwi.browser.mini.R;
import ciwi.browser.mini.interfaces.OnFragmentInteractionListener;
import ciwi.browser.mini.models.History;
import ciwi.browser.mini.models.InputHistory;

import com.just.agentweb.AgentWebConfig;

import org.litepal.LitePal;

public class ClearDataFragment extends Fragment {

    public Context context;
    public OnFragmentInteractionListener listener;
    public LinearLayout topBarLayout;

    public ImageView backImage;
    public CheckBox historyCheckBox;
    public CheckBox cookiesCheckBox;
    public CheckBox cacheCheckBox;

    public ClearDataFragment() {
        // Required empty public constructor
    }

    public static ClearDataFragment newInstance() {
        ClearDataFragment fragment = new ClearDataFragment();
        Bundle args = new Bundle();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at once with a RuntimeException if the host cannot receive the close request,
        // because closeFragment dereferences listener.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
            this.context = context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clear_data, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        context = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RelativeLayout backLayout = view.findViewById(R.id.common_topbar_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment(ClearDataFragment.this);
            }
        });

        TextView titleText = view.findViewById(R.id.common_toolbar_title);
        titleText.setText(getString(R.string.clear_data));

        backImage = view.findViewById(R.id.common_img_back);
        historyCheckBox = view.findViewById(R.id.checkbox_clear_history);
        cookiesCheckBox = view.findViewById(R.id.checkbox_clear_cookies);
        cacheCheckBox = view.findViewById(R.id.checkbox_clear_cache);
        TextView textView = view.findViewById(R.id.clear_history);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracks whether any box was ticked so the toast can tell success apart from an
                // empty choice; with nothing checked, no data is touched.
                boolean checked = false;
                if (cacheCheckBox.isChecked()) {
                    checked = true;
                    AgentWebConfig.clearDiskCache(context); //clear disk cache
                }
                if (cookiesCheckBox.isChecked()) {
                    checked = true;
                    AgentWebConfig.removeAllCookies();
                }
                // Page history and typed-input history are cleared together, each by deleting
                // every row of its LitePal table.
                if (historyCheckBox.isChecked()) {
                    checked = true;
                    LitePal.deleteAll(History.class);
                    LitePal.deleteAll(InputHistory.class);
                }
                Toast.makeText(context, checked ? getString(R.string.clear_history_success) : getString(R.string.you_need_check_one_item), Toast.LENGTH_SHORT).show();
            }
        });


        topBarLayout = view.findViewById(R.id.common_top_bar_layout);


        // The callback is bound to this fragment as lifecycle owner, so it stops intercepting back
        // presses once the fragment is destroyed; while active, back closes through the host
        // rather than popping anything itself.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                closeFragment(ClearDataFragment.this);
            }
        });
    }

    /**
     * Sends the host a Bundle with from set to settings_fragment and action set to
     * close_clear_data_fragment, and the host decides how to close. The fragment must still be
     * attached, because listener is set to null in onDetach.
     */
    public static void closeFragment(ClearDataFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "settings_fragment");
        bundle.putString("action", "close_clear_data_fragment");
        fragment.listener.onFragmentInteraction(bundle);
    }
}
