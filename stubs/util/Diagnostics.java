// Stand-in for a media library internal: only the members DispatchTask calls.
package util;

import android.util.Log;

public final class Diagnostics {
    public static void logError(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }

    public static void checkState(boolean ok) {
        if (!ok) {
            throw new IllegalStateException();
        }
    }
}
