// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): the analytics collector; it collects nothing and has a handler o on the main looper.
package y;

public final class e_2 {
    public final t.r_2 o;

    public e_2(t.r_2 handler) {
        o = handler;
    }
}
