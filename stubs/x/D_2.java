// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): the "set the playlist" message: entries a, shuffle order b, start entry c, start position d (µs).
package x;

import java.util.List;

public final class D_2 {
    public final List<V_2> a;
    public final J.e0_2 b;
    public final int c;
    public final long d;

    public D_2(List<V_2> entries, J.e0_2 order, int startIndex, long startPositionUs) {
        a = entries;
        b = order;
        c = startIndex;
        d = startPositionUs;
    }
}
