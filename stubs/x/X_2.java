// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): the playback info: timeline a, period b (loading period c), state e (1 idle,
// 2 buffering, 3 ready, 4 ended), play-when-ready l, suppression n, offload sleep p, positions in µs:
// s (playback), q_3 (buffered), r (total buffered).
package x;

public final class X_2 implements Cloneable {
    public b0_2 a;
    public U_2 b;
    public U_2 c;
    public int e = 1;
    public boolean l;
    public int n;
    public boolean p;
    public long q_3;
    public long r;
    public long s;

    public X_2(b0_2 timeline, U_2 period) {
        a = timeline;
        b = period;
        c = period;
    }

    X_2 copy() {
        try {
            return (X_2) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public X_2 g(int state) {
        X_2 x = copy();
        x.e = state;
        return x;
    }

    /** A copy with the position estimated; nothing plays here, so it stays. */
    public X_2 a() {
        return copy();
    }

    public X_2 b(U_2 loadingPeriod) {
        X_2 x = copy();
        x.c = loadingPeriod;
        return x;
    }
}
