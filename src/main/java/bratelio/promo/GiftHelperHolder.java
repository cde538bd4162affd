/*
 * Lazily creates one shared GiftState. The synchronized getter keeps two concurrent first callers
 * from each creating their own.
 */
package bratelio.promo;

public final class GiftHelperHolder {

    public static GiftState giftHelper;

    public static synchronized GiftState getGiftHelper() {
        if (giftHelper == null) {
            giftHelper = new GiftState();
        }
        return giftHelper;
    }
}
