// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): the bandwidth meter's listener list (h).
package N;

import java.util.concurrent.CopyOnWriteArrayList;

public final class b_2 {
    public final CopyOnWriteArrayList<c_2> h = new CopyOnWriteArrayList<>();
}
