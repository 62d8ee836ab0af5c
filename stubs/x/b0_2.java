// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): the timeline over the playlist snapshots (e; d = window count) in shuffle order f.
package x;

import java.util.ArrayList;
import java.util.List;

public final class b0_2 {
    public final ArrayList<Object> e;
    public final J.e0_2 f;
    public final int d;

    public b0_2(List<?> snapshots, J.e0_2 order) {
        e = new ArrayList<>(snapshots);
        f = order;
        d = e.size();
    }

    public boolean p() {
        return d == 0;
    }

    /** The first window, in shuffle order when shuffling; -1 when empty. */
    public int a(boolean shuffle) {
        return d == 0 ? -1 : shuffle ? f.b[0] : 0;
    }
}
