// Stand-in for a media library internal: only the members UpdateChecker calls.
package platform;

import android.os.Build;

public final class Platform {
    public static final int apiLevel = Build.VERSION.SDK_INT;
}
