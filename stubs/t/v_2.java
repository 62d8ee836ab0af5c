// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): utilities (a = SDK level, e = device text, O = ms to µs).
package t;

import android.os.Build;

public final class v_2 {
    public static final int a = Build.VERSION.SDK_INT;
    public static final String e = Build.DEVICE + ", " + Build.MODEL + ", " + Build.MANUFACTURER + ", " + a;

    /** Milliseconds to microseconds; the unset time passes unchanged. */
    public static long O(long ms) {
        return ms == -9223372036854775807L ? ms : ms * 1000;
    }
}
