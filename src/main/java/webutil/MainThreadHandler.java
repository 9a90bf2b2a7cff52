/*
 * One Handler on the main looper, for work posted from other threads.
 */
package webutil;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadHandler {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static Handler get() {
        return HANDLER;
    }
}
