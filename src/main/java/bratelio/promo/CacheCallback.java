/*
 * Single-method callback that VideoAdManager fires once for each video file found already cached
 * or reported as cached.
 */
package bratelio.promo;

/**
 * Told when a video-ad file is in the cache.
 */
public interface CacheCallback {
    void onCached();
}
