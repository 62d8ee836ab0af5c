// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): two roles. v_2() is the HTTP request header holder (i = headers, j = cached snapshot);
// v_2(Context, m0.e_2) is the data source factory over an HTTP data source factory (c) and the content resolver (d).
package B;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class v_2 {
    public final HashMap<String, String> i = new HashMap<>();
    public Map<String, String> j;
    public final m0.e_2 c;
    public final Context d;

    public v_2() {
        c = null;
        d = null;
    }

    public v_2(Context context, m0.e_2 httpFactory) {
        c = httpFactory;
        d = context;
    }

    /** The headers as one snapshot, made again after j was cleared. */
    public synchronized Map<String, String> a() {
        if (j == null) {
            j = new HashMap<>(i);
        }
        return j;
    }
}
