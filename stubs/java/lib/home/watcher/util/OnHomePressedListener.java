// Stand-in for the HomeWatcher library's OnHomePressedListener (not served here).
package lib.home.watcher.util;

public interface OnHomePressedListener {
    void onHomePressed();

    void onHomeLongPressed();
}
