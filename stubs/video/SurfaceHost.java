// Stand-in for a media library internal: only the members DispatchTask calls.
package video;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.util.concurrent.CopyOnWriteArrayList;

import engine.FocusSession;

public class SurfaceHost {
    public SurfaceTexture texture;
    public Surface surface;
    public CopyOnWriteArrayList<FocusSession> sessions;
}
