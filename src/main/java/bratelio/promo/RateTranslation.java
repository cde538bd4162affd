/*
 * Immutable: all three fields are final and are set only by the constructor, so a translation is
 * always built complete.
 */
package bratelio.promo;

/**
 * Rate dialog texts for one language: the title, the dismiss-button label (message) and the
 * rate-button label (buttonText).
 */
public final class RateTranslation {
    public final String title;
    public final String message;
    public final String buttonText;

    public RateTranslation(String title, String message, String buttonText) {
        this.title = title;
        this.message = message;
        this.buttonText = buttonText;
    }
}
