/*
 * Lazily creates one shared RateHelper, so its prompted flag holds across all callers for the life
 * of the process.
 */
package bratelio.promo;

public final class RateHelperHolder {
    public static RateHelper rateHelper;

    public static synchronized RateHelper getRateHelper() {
        if (rateHelper == null) {
            rateHelper = new RateHelper();
        }
        return rateHelper;
    }
}
