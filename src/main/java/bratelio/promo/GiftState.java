/*
 * Shared holder of the gift dialog fragment and of the listener that GiftListener reports to.
 */
package bratelio.promo;

import com.bratelio.sdk.GiftDialogFragment;
import com.bratelio.sdk.BrateLio;

public final class GiftState {
    public GiftDialogFragment dialog;
    public BrateLio.GiftDialogListener listener;
}
