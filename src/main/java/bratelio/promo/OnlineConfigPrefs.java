/*
 * Wraps the private "bratelio_online_config" preferences file. PrefsUtil keeps a single instance
 * and reads keys from it while holding that instance's lock.
 */
package bratelio.promo;

import android.content.Context;
import android.content.SharedPreferences;

public final class OnlineConfigPrefs {
    public final SharedPreferences prefs;

    public OnlineConfigPrefs(Context context) {
        prefs = context.getSharedPreferences("bratelio_online_config", Context.MODE_PRIVATE);
    }
}
