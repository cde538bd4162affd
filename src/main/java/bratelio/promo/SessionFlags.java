/*
 * Holds one process-wide AtomicBoolean that starts false and that callers can test and set
 * atomically.
 */
package bratelio.promo;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SessionFlags {
    public static AtomicBoolean started = new AtomicBoolean(false);
}
