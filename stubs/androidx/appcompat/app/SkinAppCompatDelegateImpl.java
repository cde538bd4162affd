/**
 * Stand-in for skin-support (skin.support), written for this project: the activity's plain
 * AppCompat delegate, one per activity, kept until the activity is destroyed. It is in this
 * package to reach AppCompatDelegateImpl.
 */
package androidx.appcompat.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class SkinAppCompatDelegateImpl extends AppCompatDelegateImpl {

    public static final Map<Activity, AppCompatDelegate> DELEGATES = new HashMap<>();

    public final Activity activity;

    SkinAppCompatDelegateImpl(Activity activity, AppCompatCallback callback) {
        super(activity, callback);
        this.activity = activity;
    }

    public static AppCompatDelegate get(Activity activity, AppCompatCallback callback) {
        AppCompatDelegate delegate = DELEGATES.get(activity);
        if (delegate == null) {
            delegate = new SkinAppCompatDelegateImpl(activity, callback);
            DELEGATES.put(activity, delegate);
        }
        return delegate;
    }

    @Override
    public void onDestroy() {
        DELEGATES.remove(activity);
        super.onDestroy();
    }
}
