/**
 * Stand-in for skin-support (skin.support), written for this project: keeps which skin is loaded
 * ("" for the default theme). Views are not re-skinned.
 */
package skin.support;

import android.app.Application;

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

    public SkinCompatManager addInflater(SkinLayoutInflater inflater) {
        return this;
    }

    public SkinCompatManager setSkinStatusBarColorEnable(boolean enable) {
        return this;
    }

    /**
     * Loads the kept skin again; the stand-in keeps it in skinName, so there is nothing to do.
     */
    public void loadSkin() {
    }

    public void loadSkin(String skinName, SkinLoaderListener listener, int strategy) {
        this.skinName = skinName;
    }

    public void restoreDefaultTheme() {
        skinName = "";
    }

    /**
     * A skin loads at once here, so the listener is never called.
     */
    public interface SkinLoaderListener {
    }
}
