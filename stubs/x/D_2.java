// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): the "set the playlist" message: the entries (a) and the start entry (c).
package x;

import java.util.List;

public final class D_2 {
    public final List<V_2> a;
    public final int c;

    public D_2(List<V_2> entries, J.e0_2 order, int startIndex, long startPositionUs) {
        a = entries;
        c = startIndex;
    }
}
