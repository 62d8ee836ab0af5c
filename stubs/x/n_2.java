// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): the player builder: media source factory supplier d, seek back/forward increments m/n
// (ms), t_3 = built.
package x;

import android.content.Context;

import java.util.function.Supplier;

public final class n_2 {
    public boolean t_3;
    public Supplier<J.p_2> d;
    public long m;
    public long n;

    public n_2(Context context) {
    }
}
