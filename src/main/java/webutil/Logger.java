/*
 * Writes the library's log lines to android.util.Log.
 */
package webutil;

import android.util.Log;

public final class Logger {

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
