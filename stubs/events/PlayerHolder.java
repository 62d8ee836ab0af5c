// Stand-in for a media library internal: only the members DispatchTask calls.
package events;

import android.os.Handler;

import engine.FocusSession;

public class PlayerHolder {
    public FocusSession session;
    public Handler handler;
}
