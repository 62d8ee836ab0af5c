// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): checks and logging.
package t;

import android.util.Log;

public final class a_2 {
    public static void i(boolean state) {
        if (!state) {
            throw new IllegalStateException();
        }
    }

    public static <T> T j(T reference) {
        if (reference == null) {
            throw new IllegalStateException();
        }
        return reference;
    }

    public static void r(String tag, String message) {
        Log.i(tag, message);
    }
}
