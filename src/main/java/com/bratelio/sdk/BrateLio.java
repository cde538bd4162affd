/*
 * Entry points the host app calls on the promo SDK. Config reads go to stored preferences. The
 * rate and gift flows use process-wide holders whose helpers carry the prepared dialog and a
 * listener. showRateDialog and showGift set the listener before anything is shown, so later
 * callbacks reach the current caller.
 */
package com.bratelio.sdk;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import bratelio.promo.AppUtils;
import bratelio.promo.GiftListener;
import bratelio.promo.GiftState;
import bratelio.promo.GiftHelperHolder;
import bratelio.promo.IconAdHelper;
import bratelio.promo.PrefsUtil;
import bratelio.promo.ProgressTracker;
import bratelio.promo.RateHelper;
import bratelio.promo.RateHelperHolder;

/**
 * Public face of the promo SDK: remote config, the rate prompt and the gift dialog. Call on the
 * main thread.
 */
public final class BrateLio {

    /**
     * onShow says whether the prompt appeared. onClick carries the chosen star count, 0 to 5.
     * onClose fires when the prompt is dismissed without rating.
     */
    public interface RateDialogListener {
        void onShow(boolean isRate);

        void onClick(int stars);

        void onClose();
    }

    public interface GiftDialogListener {
        void onShow(boolean show);
    }

    /**
     * A value from the last stored promote reply, or defValue.
     */
    public static String getConfig(Context context, String key, String defValue) {
        return PrefsUtil.getOnlineConfig(context, key, defValue);
    }

    /**
     * Shows the session's rate dialog when RateHelper allows it; the listener hears onShow either
     * way. Before a session has started there is no dialog, so onShow(false).
     */
    public static void showRateDialog(FragmentActivity activity, RateDialogListener listener) {
        RateHelper rateHelper = RateHelperHolder.getRateHelper();
        // Needs both a prepared dialog fragment and RateHelper's consent; if either is missing, no
        // dialog is shown.
        if (rateHelper.dialogFragment != null && rateHelper.shouldShowRate(activity)) {
            // Stored before show, because the fragment's buttons read the listener from the holder
            // at click time.
            rateHelper.listener = listener;
            rateHelper.dialogFragment.show(activity.getSupportFragmentManager(), "bratelio_rate_dialog");
            // Reported as soon as show is requested; the fragment transaction itself commits
            // asynchronously.
            listener.onShow(true);
        } else {
            listener.onShow(false);
        }
    }

    /**
     * Stops the rate prompt for good and opens the app's store page.
     */
    public static void clickToRate(Context context) {
        PrefsUtil.getPreferences(context).putString("rate_click", "yes");
        // The market: scheme targets the store app. AppUtils here is the SDK's
        // bratelio.promo.AppUtils, not the app's utils class.
        AppUtils.openUrl(context, "market://details?id=" + context.getPackageName());
    }

    /**
     * Shows the spinner, then the gift dialog if any icon ad is cached and not installed, else
     * tells the listener onShow(false). context must be an AppCompatActivity.
     */
    public static void showGift(Context context, GiftDialogListener listener) {
        GiftState state = GiftHelperHolder.getGiftHelper();
        // Set before GiftListener runs, so the outcome goes to this caller.
        state.listener = listener;
        ProgressTracker.show(context, "Loading...");
        // Asking for every ad walks the whole list once, so the round-robin cursor stays put.
        boolean show = state.dialog != null
                && !IconAdHelper.pickNextIndexes(context, Integer.MAX_VALUE).isEmpty();
        // show is false without touching the ad list when no dialog is prepared, because &&
        // short-circuits.
        new GiftListener(state, context).onShow(show);
    }
}
