/*
 * Formats with Locale.US, so numbers come out the same in every device language, and logs at error
 * level under one tag.
 */
package logging;

import android.util.Log;

import java.util.Locale;

public class Logger {
    private static final String TAG = "PassportMaker";

    public static void e(String format, Object... args) {
        Log.e(TAG, String.format(Locale.US, format, args));
    }
}
