// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): one load: on its thread (a) it opens the source (c) and reads a first block, then on the
// main looper tells the player: ready (3), or the error (e) and idle (1).
package x;

public final class L_2 implements Runnable {
    public final Thread a;
    public final E_2 b;
    public final J.a_2 c;
    public volatile boolean f;
    public Exception e;

    L_2(E_2 owner, J.a_2 source) {
        b = owner;
        c = source;
        a = new Thread(this, "loader");
    }

    @Override
    public void run() {
        if (!f) {
            try {
                c.c();
            } catch (Exception x) {
                e = x;
            }
            f = true;
            b.a.i.c(this);
            return;
        }
        if (b.d != this) {
            return;
        }
        b.d = null;
        B_2 p = b.a;
        if (e == null) {
            if (p.i0.e == 2) {
                p.Q(p.i0.g(3), 0, false, 4, p.i0.s, -1, false);
            }
        } else {
            b.c = false;
            p.l.e(10, new A.d_2(10, e));
            p.Q(p.i0.g(1), 0, false, 4, p.i0.s, -1, false);
        }
    }
}
