// Stand-in for a media library internal: only the members DeferredActionRunnable calls.
package util;

import android.util.Log;

public final class ErrorMessages {
    public static void report(int value, String message, String tag) {
        Log.w(tag, message + value);
    }
}
