/*
 * Starts SDK initialization from the app's launcher activity and keeps it from running again when
 * that activity is recreated. onActivityCreated calls SdkManager.getInstance().init only when the
 * created activity's class name matches AppUtils.getLauncherClassName and no saved "bratelio_init"
 * flag is present. onActivitySaveInstanceState writes that flag for the same activity, so a
 * recreated launcher skips init. The other callbacks do nothing.
 */
package bratelio.promo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        String name = activity.getClass().getName();
        String launcherName = AppUtils.getLauncherClassName(activity);
        // Only the activity whose class name matches AppUtils.getLauncherClassName, ignoring
        // case, starts init.
        if (name.equalsIgnoreCase(launcherName)) {
            // only initialize once per launch, not again after the activity is recreated
            if (savedInstanceState == null || !savedInstanceState.getBoolean("bratelio_init", false)) {
                Log.i(AppUtils.logTag, "init version2.0.6");
                SdkManager.getInstance().init(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        String name = activity.getClass().getName();
        String launcherName = AppUtils.getLauncherClassName(activity);
        if (name.equalsIgnoreCase(launcherName)) {
            // The flag lives only in the saved Bundle, so a fresh launch has a null
            // savedInstanceState and runs init again.
            outState.putBoolean("bratelio_init", true);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
