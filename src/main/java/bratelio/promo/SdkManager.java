/*
 * Lazy singleton whose init passes the Activity on to SessionTracker, which does all the session
 * work.
 */
package bratelio.promo;

import android.app.Activity;

/**
 * Entry the lifecycle tracker calls to start an SDK session.
 */
public final class SdkManager {

    /**
     * Created by the first getInstance call. It is public, so code can also set it directly
     * without taking the lock.
     */
    public static SdkManager instance;

    /**
     * Synchronized so that first calls from two threads still share one instance.
     */
    public synchronized static SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    /**
     * Starts a session: clears the ad state, builds the dialogs and sends the promote request.
     */
    public void init(Activity activity) {
        SessionTracker.getInstance().resetAndPromote(activity);
    }
}
