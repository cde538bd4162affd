/**
 * Stand-in for skin-support (skin.support), written for this project: keeps which skin is loaded
 * ("" for the default theme) and re-skins the views that each live activity's
 * SkinAppCompatDelegateImpl noted. Only built-in skins: a skin's resources are the app's own,
 * named like the ones the layouts name with "_" and the skin's name added.
 */
package skin.support;

import android.app.Application;

import androidx.appcompat.app.SkinAppCompatDelegateImpl;

import skin.support.app.SkinLayoutInflater;

public class SkinCompatManager {

    public static SkinCompatManager instance;

    public String skinName = "";

    public static SkinCompatManager withoutActivity(Application application) {
        return getInstance();
    }

    public static SkinCompatManager getInstance() {
        if (instance == null) {
            instance = new SkinCompatManager();
        }
        return instance;
    }

    /**
     * The inflater is dropped here; skin-support adds it to the inflaters that create skinnable
     * views.
     */
    public SkinCompatManager addInflater(SkinLayoutInflater inflater) {
        return this;
    }

    public SkinCompatManager setSkinStatusBarColorEnable(boolean enable) {
        return this;
    }

    /**
     * Applies the kept skin again.
     */
    public void loadSkin() {
        // The name is kept only in memory here; skin-support reloads the one saved in its
        // preferences.
        loadSkin(skinName, null, 1);
    }

    /**
     * Puts the default theme back, then gives each noted view the skin's version of its
     * resources where the app has one. The strategy is always the built-in one.
     */
    public void loadSkin(String skinName, SkinLoaderListener listener, int strategy) {
        restoreDefaultTheme();
        this.skinName = skinName;
        for (SkinAppCompatDelegateImpl delegate : SkinAppCompatDelegateImpl.DELEGATES.values()) {
            delegate.skin(skinName, false);
        }
    }

    public void restoreDefaultTheme() {
        for (SkinAppCompatDelegateImpl delegate : SkinAppCompatDelegateImpl.DELEGATES.values()) {
            delegate.skin(skinName, true);
        }
        skinName = "";
    }

    /**
     * A skin loads at once here, so the listener is never called.
     */
    public interface SkinLoaderListener {
    }
}
