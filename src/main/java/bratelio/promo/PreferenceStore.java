/*
 * Reads and writes app-private preferences for the install referrer data, a per-install UUID and
 * other flags. Writes go through apply(), so they update memory at once and reach disk
 * asynchronously. A get right after a put therefore already sees the new value.
 */
package bratelio.promo;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Wraps the private "bratelio_preferences" file. Every method synchronizes on this instance.
 */
public final class PreferenceStore {
    public final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        prefs = context.getSharedPreferences("bratelio_preferences", Context.MODE_PRIVATE);
    }


    public synchronized void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public synchronized void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public synchronized void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }


    public synchronized String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }


    public synchronized boolean isInstallReferrerSent() {
        // Returns false until the "install_referrer_sended" key is stored, for example through
        // putBoolean.
        return prefs.getBoolean("install_referrer_sended", false);
    }

    /**
     * The reentrant lock lets this call getString and putString. An empty stored value also gets
     * a new UUID.
     */
    public synchronized String getOrCreateUuid() {
        String uuid = getString("uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            putString("uuid", uuid);
        }
        return uuid;
    }


    public synchronized String getInstallReferrerUrl() {
        // Returns "" until PrefsUtil.saveInstallReferrer has stored a URL.
        return getString("install_referrer_url", "");
    }
}
