/*
 * Callback that reports each interstitial event as a single state string, so callers compare
 * strings rather than implement one method per event.
 */
package common;

/**
 * Receives the state of the splash interstitials, e.g. "onInter1AdFailed".
 */
public interface InterListener {
    void onResult(String state);
}
