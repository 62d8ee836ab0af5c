// Stand-in for a media library internal (the player view's image output): only the members DispatchTask and FrameListenerProxy call.
package app.player.ui;

import android.graphics.Bitmap;
import android.os.Handler;

public class FrameGrabber {
    public Handler mainHandler;

    static void onFrame(FrameGrabber grabber, Bitmap frame) {
        // nothing shows image frames here
    }
}
