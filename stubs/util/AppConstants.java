// Stand-in for a media library internal: only the members DispatchTask calls.
package util;

import android.os.Build;

public final class AppConstants {
    public static final int apiLevel = Build.VERSION.SDK_INT;
}
