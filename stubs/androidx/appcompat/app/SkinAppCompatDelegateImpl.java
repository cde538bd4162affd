/**
 * Stand-in for skin-support (skin.support), written for this project: the activity's AppCompat
 * delegate, one per activity, kept until the activity is destroyed. Its createView notes, for each
 * view the activity's layouts inflate, the resources that android:background, android:src and
 * android:textColor name, and gives the view the loaded skin at once; SkinCompatManager re-skins
 * the noted views of each live activity. It is in this package to reach AppCompatDelegateImpl.
 */
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import skin.support.SkinCompatManager;

public class SkinAppCompatDelegateImpl extends AppCompatDelegateImpl {

    public static final Map<Activity, SkinAppCompatDelegateImpl> DELEGATES = new HashMap<>();

    static final String ANDROID = "http://schemas.android.com/apk/res/android";
    /**
     * Only these three attributes are noted and re-skinned here; skin-support's own widgets also
     * re-skin others, such as text hints and compound drawables.
     */
    static final String[] ATTRS = {"background", "src", "textColor"};
    static final String[] PREFIXES = {"android.widget.", "android.view.", "android.webkit."};

    public final Activity activity;

    /** The noted views, each with its resource ids in the order of ATTRS (0 where none is named). */
    final Map<View, int[]> views = new WeakHashMap<>();

    SkinAppCompatDelegateImpl(Activity activity, AppCompatCallback callback) {
        super(activity, callback);
        this.activity = activity;
    }

    public static AppCompatDelegate get(Activity activity, AppCompatCallback callback) {
        SkinAppCompatDelegateImpl delegate = DELEGATES.get(activity);
        if (delegate == null) {
            delegate = new SkinAppCompatDelegateImpl(activity, callback);
            DELEGATES.put(activity, delegate);
        }
        return delegate;
    }

    @Override
    public View createView(View parent, String name, Context context, AttributeSet attrs) {
        // Views keep their framework or AppCompat classes here, while skin-support's inflater
        // builds its own SkinCompat widget subclasses.
        View view = super.createView(parent, name, context, attrs);
        int[] ids = new int[ATTRS.length];
        boolean named = false;
        for (int i = 0; i < ATTRS.length; i++) {
            ids[i] = attrs.getAttributeResourceValue(ANDROID, ATTRS[i], 0);
            named |= ids[i] != 0;
        }
        if (!named) {
            return view;
        }
        // AppCompat makes only its own widgets; the others are made here, as LayoutInflater would.
        String[] prefixes = name.contains(".") ? new String[] {null} : PREFIXES;
        for (int i = 0; view == null && i < prefixes.length; i++) {
            try {
                view = LayoutInflater.from(context).createView(name, prefixes[i], attrs);
            } catch (ClassNotFoundException e) {
                // not in this package: the next prefix, or LayoutInflater's own way
            }
        }
        if (view != null) {
            views.put(view, ids);
            skin(view, ids, SkinCompatManager.getInstance().skinName, false);
        }
        return view;
    }

    /**
     * Sets on each noted view, for each resource the skin has a version of (the app's resource of
     * the same type named "entry_skin"), that version, or the noted resource when restore is true.
     */
    public void skin(String skin, boolean restore) {
        for (Map.Entry<View, int[]> noted : views.entrySet()) {
            skin(noted.getKey(), noted.getValue(), skin, restore);
        }
    }

    static void skin(View view, int[] ids, String skin, boolean restore) {
        if (skin.isEmpty()) {
            return;
        }
        Resources res = view.getResources();
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == 0) {
                continue;
            }
            int skinned = res.getIdentifier(res.getResourceEntryName(ids[i]) + "_" + skin,
                    res.getResourceTypeName(ids[i]), view.getContext().getPackageName());
            if (skinned == 0) {
                continue;
            }
            int id = restore ? ids[i] : skinned;
            if (i == 0) {
                view.setBackgroundResource(id);
            } else if (i == 1 && view instanceof ImageView) {
                ((ImageView) view).setImageResource(id);
            } else if (i == 2 && view instanceof TextView) {
                ((TextView) view).setTextColor(AppCompatResources.getColorStateList(view.getContext(), id));
            }
        }
    }

    @Override
    public void onDestroy() {
        DELEGATES.remove(activity);
        super.onDestroy();
    }
}
