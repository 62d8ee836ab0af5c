// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): a handler wrapper over a (a Handler).
package t;

import android.os.Handler;

public final class r_2 {
    public final Handler a;

    public r_2(Handler handler) {
        a = handler;
    }

    public boolean c(Runnable runnable) {
        return a.post(runnable);
    }

    public s_2 a(int what, Object obj) {
        return new s_2(a.obtainMessage(what, obj));
    }
}
