package bratelio.promo;

/**
 * Receives an ad's shown, dismissed and failed events.
 */
public interface AdEventListener {

    void onShown();

    void onDismissed();
    void onFailed();
}
