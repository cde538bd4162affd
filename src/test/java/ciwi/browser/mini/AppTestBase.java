package ciwi.browser.mini;

import android.os.Looper;
import android.view.View;

import ads.sdk.common.app.info.AppInfo;
import bratelio.promo.PrefsUtil;
import bratelio.promo.VideoAdHelper;
import ciwi.browser.mini.fragments.BrowserFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import promoserver.PromoServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does (App, then the launcher MainActivity) with the promo server
 * stand-in running and the SDK pointed at it; tests then tap the real views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected PromoServer promoServer;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** Each test is a fresh install in a fresh process: the SDK's process-wide holders start empty. */
    @Before
    public void freshProcess() {
        PrefsUtil.preferences = null;
        PrefsUtil.onlineConfig = null;
        AppInfo.deviceInfo = null;
        VideoAdHelper.ads = null;
    }

    @Before
    public void startPromoServer() throws Exception {
        promoServer = new PromoServer();
        System.setProperty("bratelio.server", promoServer.start(0));
    }

    @After
    public void stopPromoServer() throws Exception {
        promoServer.shutdown();
    }

    /** Launches MainActivity (a relaunch when one is running: that one is destroyed first). */
    protected MainActivity launch() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 5 s for work on other threads (the SDK's requests, downloads). */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    protected void click(int id) {
        click(activity.findViewById(id));
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected BrowserFragment browser() {
        return activity.getCurrentBrowserFragment();
    }
}
