/*
 * Wraps two platform calls: making a SurfaceView keep its surface while attached to a window, and
 * creating a named SurfaceSyncGroup.
 */
package app.player.ui;

import android.view.SurfaceView;
import android.window.SurfaceSyncGroup;

public abstract class SurfaceSyncHelper {

    public static void setManualSurfaceLifecycle(SurfaceView sv) {
        sv.setSurfaceLifecycle(SurfaceView.SURFACE_LIFECYCLE_FOLLOWS_ATTACHMENT);
    }

    public static SurfaceSyncGroup createSurfaceSyncGroup() {
        return new SurfaceSyncGroup("exo-sync-b-334901521");
    }
}
