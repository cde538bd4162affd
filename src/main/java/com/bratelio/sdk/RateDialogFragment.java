/*
 * Builds the rate prompt as an AlertDialog holding a five-star RatingBar, with its labels passed
 * in through fragment arguments. It keeps no listener of its own. Both buttons and cancel look up
 * RateHelper's listener in the process-wide holder when they fire, and BrateLio.showRateDialog
 * sets that listener before showing. With no listener set, the buttons only close the dialog.
 */
package com.bratelio.sdk;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import bratelio.promo.RateHelperHolder;

/**
 * Rate prompt: five stars, a dismiss button and a rate button. The rate button tells
 * RateHelper's listener onClick(stars); the dismiss button, back or a tap outside tell onClose().
 */
public class RateDialogFragment extends DialogFragment {

    /**
     * message is the dismiss-button label, buttonText the rate-button label (RateTranslation).
     */
    public static RateDialogFragment newInstance(String title, String message, String buttonText) {
        RateDialogFragment fragment = new RateDialogFragment();
        // The labels are kept in arguments rather than fields, because a recreated fragment gets
        // back only its arguments bundle.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("buttonText", buttonText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        final RatingBar ratingBar = new RatingBar(requireContext());
        ratingBar.setNumStars(5);
        // Step 1 keeps the rating whole, so the int cast in the rate button loses nothing and
        // yields 0 to 5.
        ratingBar.setStepSize(1);
        layout.addView(ratingBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // AlertDialog buttons dismiss the dialog after their listener runs, so neither listener
        // dismisses it by hand.
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString("title"))
                .setView(layout)
                .setNegativeButton(args.getString("message"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A dismiss button dismisses rather than cancels, so onCancel does not
                        // run. onClose is called here so the listener still hears the close once.
                        onClose();
                    }
                })
                .setPositiveButton(args.getString("buttonText"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BrateLio.RateDialogListener listener = RateHelperHolder.getRateHelper().listener;
                        if (listener != null) {
                            // Tapping rate without choosing a star reports 0.
                            listener.onClick((int) ratingBar.getRating());
                        }
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back or a tap outside cancels the dialog. super keeps DialogFragment's default handling
        // before the listener is notified.
        super.onCancel(dialog);
        onClose();
    }

    private void onClose() {
        BrateLio.RateDialogListener listener = RateHelperHolder.getRateHelper().listener;
        if (listener != null) {
            listener.onClose();
        }
    }
}
