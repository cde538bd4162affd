package bratelio.promo;

/**
 * Receives an ad's shown and dismissed events, and each of its icons in the cache.
 */
public interface AdEventListener {

    void onShown();

    void onDismissed();
    void onCached();
}
