/*
 * Runs the BrateLio SDK through whole app launches against the inherited promoServer: the /promote
 * report and the config stored from its reply, the rate prompt's schedule, answers and localized
 * texts, the gift list of icon ads, and the one-time install referrer report. take reads requests
 * in arrival order and keeps each in seen, and form turns their url-encoded bodies into ordered
 * fields. setLaunchCount writes the launch counter into the app's preferences so that the next
 * launch is one that shows the rate prompt. What the SDK finishes on background threads is awaited
 * with waitFor before the asserts.
 */
package com.bratelio.sdk;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ads.sdk.common.app.info.AppInfo;
import bratelio.promo.IconAdHelper;
import bratelio.promo.PrefsUtil;
import bratelio.promo.ProgressTracker;
import ciwi.browser.mini.AppTestBase;
import ciwi.browser.mini.R;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrateLioTest extends AppTestBase {

    /**
     * Every request take has read, including those it passed over, so installReferrerReportedOnce
     * can count the requests of both launches.
     */
    private final List<RecordedRequest> seen = new ArrayList<>();

    @Test
    public void sdkStartSendsPromoteAndStoresConfig() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // No config is stored before the first launch, so the given default comes back.
        assertEquals("1.3", BrateLio.getConfig(app, "puzzle_version", "1.3"));
        launch();
        Map<String, String> form = form(take("/promote"));
        // form keeps field order, so this also fixes the order in which the fields are sent.
        assertEquals("[packagename, appversion, language, country, sdkversion, uuid, apilevel, timezone]",
                new ArrayList<>(form.keySet()).toString());
        assertEquals("ciwi.browser.mini", form.get("packagename"));
        assertEquals("en", form.get("language"));
        assertEquals("US", form.get("country"));
        assertEquals("2.0.6", form.get("sdkversion"));
        // apilevel reports the platform level the device runs at under Robolectric, not a value of
        // the app.
        assertEquals("35", form.get("apilevel"));
        assertFalse(form.get("uuid").isEmpty());
        // The reply is stored on an OkHttp thread.
        waitFor(() -> "1.4".equals(BrateLio.getConfig(app, "puzzle_version", "1.3")));
        assertEquals("1.4", BrateLio.getConfig(app, "puzzle_version", "1.3"));
        // The same reply also set ad_interval_time, so 120 replaces the default of 180.
        assertEquals("120", BrateLio.getConfig(app, "ad_interval_time", "180"));

        // The next launch builds the Puzzle tile with the stored version and sends the same uuid.
        launch();
        // The second launch builds the first tile's URL with the stored version 1.4 rather than
        // 1.3, and its /promote carries the uuid sent the first time.
        assertEquals("https://games.example/browser/game.html?appid=puzzle01&ver=1.4",
                activity.getShortcuts().get(0).getUrl());
        assertEquals(form.get("uuid"), form(take("/promote")).get("uuid"));
    }

    @Test
    public void rateFiveStarsOpensStorePageOnce() {
        // With 8 stored, the next launch counts as an eighth one and shows the prompt, as
        // rateShownOnEveryEighthLaunch fixes.
        setLaunchCount(8);
        launch();
        // Five stars and the positive button open the store page and store rate_click as yes.
        tapRate(rateDialog(), 5);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=ciwi.browser.mini", store.getDataString());
        assertEquals("yes", PrefsUtil.getPreferences(activity).getString("rate_click", "no"));

        // With rate_click at yes, even the 16th launch shows no prompt.
        setLaunchCount(16);
        launch();
        assertNull(rateFragment());
    }

    @Test
    public void rateFewerStarsStartsFeedbackMail() {
        // A device with a mail app.
        IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
        // The fake mail app gets an activity and a mailto SENDTO filter, so such an intent
        // resolves on this device.
        mail.addDataScheme("mailto");
        ComponentName mailApp = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mailApp, mail);
        setLaunchCount(8);
        launch();
        // Three stars send a SENDTO mailto intent to the feedback address instead of opening the
        // store, and rate_click stays no.
        tapRate(rateDialog(), 3);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto:feedback@browser.example", sent.getDataString());
        assertEquals("no", PrefsUtil.getPreferences(activity).getString("rate_click", "no"));
    }

    // Texts by language + country, then language, then English
    @Test
    public void rateTextsFollowLocale() {
        assertEquals("给我们评分|下次吧|好的", rateTextsIn("zh-rCN"));
        assertEquals("Dê-nos escores|Na próxima vez|Ok", rateTextsIn("pt-rBR"));
        assertEquals("Rate Us|Later|OK", rateTextsIn("sv-rSE"));
    }

    // Rule: the prompt comes on every 8th launch while nobody has rated
    @Test
    public void rateShownOnEveryEighthLaunch() {
        // A fresh install launched 16 times; a launch counts when its activity holds the rate
        // fragment afterwards.
        List<Integer> shownOn = new ArrayList<>();
        for (int i = 1; i <= 16; i++) {
            launch();
            if (rateFragment() != null) {
                shownOn.add(i);
            }
        }
        assertEquals("[8, 16]", shownOn.toString());
    }

    @Test
    public void giftListsIconAdsAndOpensStorePage() throws Exception {
        launch();
        // The icon files download in the background after launch, so the list is opened only once
        // both are complete.
        waitFor(() -> cachedIcons() == 2);
        assertEquals(2, cachedIcons());
        openSettings();
        // The gift item in settings shows the gift dialog, whose view is a LinearLayout with one
        // row per icon ad.
        click(R.id.gift_layout);
        LinearLayout list = (LinearLayout) activity.getSupportFragmentManager()
                .findFragmentByTag("bratelio_gift_dialog").getView();
        assertEquals(2, list.getChildCount());
        LinearLayout row = (LinearLayout) list.getChildAt(0);
        // Each row holds the icon image first, then the app name.
        assertNotNull(((BitmapDrawable) ((ImageView) row.getChildAt(0)).getDrawable()).getBitmap());
        assertEquals("Photo Studio", ((TextView) row.getChildAt(1)).getText().toString());
        assertEquals("Word Garden", ((TextView) ((LinearLayout) list.getChildAt(1)).getChildAt(1)).getText().toString());

        // Photo Studio has no store_url: its tracking link is resolved through the 302.
        click(row);
        // The redirect is followed off the main thread, so the started activity is polled for.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The target is the market link taken from the 302, referrer included.
        assertEquals("market://details?id=com.example.photostudio&referrer=promoserver",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    // Every promoted app is installed already, so there is nothing to offer
    @Test
    public void giftWithNoAdsShowsNothing() throws Exception {
        // Both promoted packages show as installed, which leaves no icon ad to list.
        for (String pkg : new String[]{"com.example.photostudio", "com.example.wordgarden"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        launch();
        // ads is set once loading ends, even to an empty list, so waiting for non-null waits for
        // the load.
        waitFor(() -> IconAdHelper.ads != null);
        assertTrue(IconAdHelper.ads.isEmpty());
        openSettings();
        click(R.id.gift_layout);
        // An empty list shows no gift dialog and leaves the shared progress dialog closed.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("bratelio_gift_dialog"));
        assertFalse(ProgressTracker.getHolder().progressDialog.isShowing());
    }

    @Test
    public void installReferrerReportedOnce() throws Exception {
        launch();
        // No Play Store here: the referrer API answers not-supported.
        assertEquals("API_not_available", form(take("/referrer")).get("referrer"));
        // The sent flag is written on a background thread, so it is awaited.
        waitFor(() -> PrefsUtil.getPreferences(activity).isInstallReferrerSent());
        assertTrue(PrefsUtil.getPreferences(activity).isInstallReferrerSent());

        // The second launch sends /promote again but not /referrer, since the flag is already set.
        launch();
        // Reads until 2 s pass with no request, so seen ends up with every request of both
        // launches.
        for (RecordedRequest r; (r = promoServer.server.takeRequest(2, TimeUnit.SECONDS)) != null; ) {
            seen.add(r);
        }
        assertEquals(2, seen.stream().filter(r -> r.getPath().equals("/promote")).count());
        assertEquals(1, seen.stream().filter(r -> r.getPath().equals("/referrer")).count());
    }

    // ---- helpers

    /** The next request to path that the promo server got (earlier ones are kept in seen). */
    private RecordedRequest take(String path) throws InterruptedException {
        while (true) {
            // Waits up to 5 s for each request; none means the server got nothing more, and the
            // test fails naming the path.
            RecordedRequest request = promoServer.server.takeRequest(5, TimeUnit.SECONDS);
            assertNotNull("no request to " + path, request);
            seen.add(request);
            // A prefix test, so a path with a query string still matches.
            if (request.getPath().startsWith(path)) {
                return request;
            }
        }
    }

    /** Finished downloads in the icon folder (a partial one ends in ".d"). */
    private int cachedIcons() {
        File[] files = AppInfo.getIconCacheDir(activity).listFiles((dir, name) -> !name.endsWith(".d"));
        // listFiles gives null when the folder does not exist, which counts as no icons.
        return files == null ? 0 : files.length;
    }

    /**
     * Splits a url-encoded body on & and on the first =, decoding both sides and keeping the sent
     * order; a pair without = maps to an empty value, so a=1&b=x%20y&c gives a=1, b=x y and c
     * empty. Reading the body drains its buffer, so each request can be decoded only once.
     */
    private static Map<String, String> form(RecordedRequest request) throws Exception {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : request.getBody().readUtf8().split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return fields;
    }

    private static void setLaunchCount(int count) {
        Context app = RuntimeEnvironment.getApplication();
        // The counter sits in the app's own preference file under its launch key; commit writes it
        // synchronously, before the next launch reads it.
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.pref_file_name), Context.MODE_PRIVATE);
        prefs.edit().putInt(app.getString(R.string.pref_key_app_launch_time), count).commit();
    }

    private DialogFragment rateFragment() {
        // Null when the current activity shows no rate prompt.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("bratelio_rate_dialog");
    }

    private AlertDialog rateDialog() {
        // Call only while the prompt is shown; otherwise rateFragment() is null and this throws.
        return (AlertDialog) rateFragment().getDialog();
    }

    private static void tapRate(AlertDialog dialog, int stars) {
        // The rating bar is the first child of the first child of the dialog's custom frame;
        // setting it and pressing the positive button stands in for a user's tap.
        FrameLayout custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        RatingBar bar = (RatingBar) ((LinearLayout) custom.getChildAt(0)).getChildAt(0);
        bar.setRating(stars);
        click(dialog.getButton(Dialog.BUTTON_POSITIVE));
    }

    /** Title and buttons of the rate prompt on the 8th launch of an install in this locale. */
    private String rateTextsIn(String qualifiers) {
        freshProcess();
        // Qualifiers such as zh-rCN give the language and region that the resources of the next
        // launch are chosen by.
        RuntimeEnvironment.setQualifiers(qualifiers);
        setLaunchCount(8);
        launch();
        AlertDialog dialog = rateDialog();
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return title.getText() + "|" + dialog.getButton(Dialog.BUTTON_NEGATIVE).getText()
                + "|" + dialog.getButton(Dialog.BUTTON_POSITIVE).getText();
    }

    private void openSettings() {
        // The bundle says it comes from the bottom dialog fragment and asks the activity to show
        // the settings fragment.
        Bundle bundle = new Bundle();
        bundle.putString("from", "bottom_dialog_fragment");
        bundle.putString("action", "show_settings_fragment");
        activity.onFragmentInteraction(bundle);
        idle();
    }
}
