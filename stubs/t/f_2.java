// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): the set of event flags a listener got (bits of b).
package t;

public final class f_2 {
    public long b;

    public void a(int flag) {
        b |= 1L << flag;
    }
}
