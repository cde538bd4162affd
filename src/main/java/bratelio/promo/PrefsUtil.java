/*
 * Gives static access to two lazily created preference wrappers. getPreferences and
 * getOnlineConfigPrefs each build their instance on the first call while synchronized on the
 * class, then return that same instance, ignoring any later Context. getOnlineConfig and
 * saveInstallReferrer lock on the returned instance, which is the same lock that PreferenceStore's
 * own methods take.
 */
package bratelio.promo;

import android.content.Context;

public final class PrefsUtil {
    public static PreferenceStore preferences;
    public static OnlineConfigPrefs onlineConfig;

    /**
     * 获取用户预设配置
     */
    public static String getOnlineConfig(Context context, String key, String defValue) {
        OnlineConfigPrefs prefs = getOnlineConfigPrefs(context);
        synchronized (prefs) {
            return prefs.prefs.getString(key, defValue);
        }
    }


    public static void saveInstallReferrer(Context context, String referrerUrl, long clickTime, long installTime, boolean instantAppLaunch) {
        PreferenceStore prefs = getPreferences(context);
        // Holding the store's lock across all four puts keeps other synchronized PreferenceStore
        // calls from interleaving with them.
        synchronized (prefs) {
            prefs.putString("install_referrer_url", referrerUrl);
            prefs.putLong("install_referrer_clicktime", clickTime);
            prefs.putLong("install_time", installTime);
            prefs.putBoolean("install_instant_launched", instantAppLaunch);
        }
    }

    /**
     * 获取标准SharedPreferences
     */
    public static synchronized PreferenceStore getPreferences(Context context) {
        if (preferences == null) {
            preferences = new PreferenceStore(context);
        }
        return preferences;
    }


    /**
     * 获取用户预设的SharePreferences
     */
    public static synchronized OnlineConfigPrefs getOnlineConfigPrefs(Context context) {
        if (onlineConfig == null) {
            onlineConfig = new OnlineConfigPrefs(context);
        }
        return onlineConfig;
    }
}
