/*
 * Builds the gift dialog's content in code, with no layout file: a vertical list with one
 * clickable row per ad index that IconAdHelper.pickNextIndexes returns. Each row reads its bitmap
 * and name from IconAdHelper by that index and passes the same index to openAd on tap. All three
 * calls must therefore agree on what an index means. An empty pick leaves only the padded, empty
 * list.
 */
package com.bratelio.sdk;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import bratelio.promo.IconAdHelper;

/**
 * Gift (offer wall) dialog: one row per icon ad that IconAdHelper picks, with its icon and name.
 * Tapping a row opens the ad's store page through IconAdHelper.openAd.
 */
public class GiftDialogFragment extends DialogFragment {

    /**
     * Ads shown at once; later shows continue the round robin.
     */
    public static final int AD_COUNT = 6;

    public static GiftDialogFragment newInstance() {
        return new GiftDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        // 12 dp converted to pixels for this screen; row spacing and icon size derive from it. At
        // density 2, padding is 24 px and each icon is 96 px square.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        int iconSize = padding * 4;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(padding, padding, padding, padding);
        // Every creation of the view asks for the next batch, so recreating the fragment advances
        // the round robin again.
        for (final int index : IconAdHelper.pickNextIndexes(context, AD_COUNT)) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // Half the padding goes above and half below each row, so neighbouring rows end up one
            // full padding apart.
            row.setPadding(0, padding / 2, 0, padding / 2);
            ImageView icon = new ImageView(context);
            icon.setImageBitmap(IconAdHelper.getAdBitmap(context, index));
            row.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
            TextView name = new TextView(context);
            name.setText(IconAdHelper.getAdName(index));
            name.setPadding(padding, 0, 0, 0);
            row.addView(name);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity is looked up at tap time rather than captured when the row is
                    // built.
                    IconAdHelper.openAd(requireActivity(), index);
                }
            });
            list.addView(row);
        }
        return list;
    }
}
