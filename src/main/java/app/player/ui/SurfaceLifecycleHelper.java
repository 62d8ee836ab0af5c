/*
 * Forwards to SurfaceSyncHelper to set a SurfaceView's surface lifecycle.
 */
package app.player.ui;

import android.view.SurfaceView;

public abstract class SurfaceLifecycleHelper {

    public static void applyManualSurfaceLifecycle(SurfaceView sv) {
        SurfaceSyncHelper.setManualSurfaceLifecycle(sv);
    }
}
