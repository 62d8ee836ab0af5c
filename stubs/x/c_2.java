// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): the audio focus manager: player control c, focus state d. Nothing plays, so focus is never
// requested.
package x;

public final class c_2 {
    public Object c;
    public int d;

    /** Gives audio focus back if held; it never is. */
    public void a() {
    }

    public void b(int state) {
        d = state;
    }
}
