// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): one listener (a) of a listener set, its event flags (b), whether it got events (c) and
// whether it is released (d).
package t;

public final class i_2 {
    public final Object a;
    public final f_2 b = new f_2();
    public boolean c;
    public boolean d;

    public i_2(Object listener) {
        a = listener;
    }
}
