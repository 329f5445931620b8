/*
 * Callback contract that reports a failure as one message string.
 */
package app.picker;

public interface ErrorListener {

    void onError(String message);

}
