// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): a player event for the listener set.
package A;

import java.util.concurrent.TimeoutException;

/** Kinds: 4 = playback state changed (value: Integer), 10 = player error (value: Exception), 19 = release timed out. */
public final class d_2 implements t.g_2 {
    public final int a;
    public final Object b;

    public d_2(int kind) {
        this(kind, null);
    }

    public d_2(int kind, Object value) {
        a = kind;
        b = value;
    }

    @Override
    public void e(Object listener) {
        q.L_2 l = (q.L_2) listener;
        switch (a) {
            case 4:
                l.onPlaybackStateChanged((Integer) b);
                break;
            case 10:
                l.onPlayerError((Exception) b);
                break;
            case 19:
                l.onPlayerError(new TimeoutException("Player release timed out"));
                break;
        }
    }
}
