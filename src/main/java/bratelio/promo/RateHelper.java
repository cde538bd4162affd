/*
 * Decides whether to show the rate dialog and holds the dialog's translated texts. shouldShowRate
 * returns false for good once "rate_click" is stored as "yes", and false after it has returned
 * true once on this instance. Otherwise it rolls a die against the online "rate_probability"
 * percentage, which defaults to 100.
 */
package bratelio.promo;

import android.content.Context;

import com.bratelio.sdk.BrateLio;
import com.bratelio.sdk.RateDialogFragment;

import java.util.HashMap;
import java.util.Map;

public final class RateHelper {
    public boolean prompted;
    public String probability;

    public RateDialogFragment dialogFragment;
    public BrateLio.RateDialogListener listener;

    /**
     * Title, cancel and confirm texts keyed by language code. "zhcn" holds simplified Chinese,
     * kept apart from the traditional "zh" entry.
     */
    public Map<String, RateTranslation> translations = new HashMap<String, RateTranslation>() {{
        put("en", new RateTranslation("Rate Us", "Later", "OK"));
        put("zhcn", new RateTranslation("给我们评分", "下次吧", "好的"));
        put("zh", new RateTranslation("給我們評分", "下次吧", "好的"));
        put("ru", new RateTranslation("оцените нас", "отмена", "ок"));
        put("uk", new RateTranslation("оцените нас", "отмена", "ок"));
        put("tr", new RateTranslation("Oyla", "Hayır", "Şimdi oyla"));
        put("fr", new RateTranslation("Évaluer cette application", "Non, merci", "évaluer"));
        put("ja", new RateTranslation("評価してください", "評価しない", "評価する"));
        put("es", new RateTranslation("Evalúanos", "No, Gracias", "Evaluar"));
        put("de", new RateTranslation("Stimmen Sie für uns ab", "Später", "Jetzt"));
        put("ko", new RateTranslation("우리에게 별점", "다음에", "그래"));
        put("th", new RateTranslation("โปรดช่วยประเมินผลให้เราด้วย", "ในภายหลัง", "ตกลง"));
        put("pt", new RateTranslation("Dê-nos escores", "Na próxima vez", "Ok"));
    }};

    /**
     * 判断是否显示评分
     */
    public boolean shouldShowRate(Context context) {
        PreferenceStore prefs = PrefsUtil.getPreferences(context);
        String clicked;
        synchronized (prefs) {
            // Read under the store's lock. The default "no" means a missing key never blocks the
            // dialog.
            clicked = prefs.getString("rate_click", "no");
        }
        if (clicked.equals("yes")) {
            return false; // ever clicked, disable showing rate dialog forever
        }
        if (prompted) {
            return false; // one time
        }

        // sampling
        probability = PrefsUtil.getOnlineConfig(context, "rate_probability", "100");
        // dice is 0..99. With "100" every roll passes, and with "0" none does. A non-numeric
        // value throws NumberFormatException.
        int dice = (int) (Math.random() * 100);
        // For example, probability "30" passes for dice 0 to 29, which is about 30% of calls.
        // prompted is set before returning, so every later call on this instance returns false.
        if (dice < Integer.parseInt(probability)) {
            prompted = true;
            return true;
        }

        return false;
    }

}
