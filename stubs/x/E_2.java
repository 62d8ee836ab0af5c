// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): the internal player. Its handler o (main looper) takes the playlist (what 17) and prepare
// (what 0); a prepared player loads the current entry's source (b) on a background thread (L_2).
package x;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class E_2 implements Handler.Callback {
    public final B_2 a;
    public final t.r_2 o;
    public J.a_2 b;
    public boolean c;
    public L_2 d;

    public E_2(B_2 player) {
        a = player;
        o = new t.r_2(new Handler(Looper.getMainLooper(), this));
    }

    @Override
    public boolean handleMessage(Message m) {
        if (m.what == 17) {
            D_2 playlist = (D_2) m.obj;
            b = playlist.a.isEmpty() ? null : playlist.a.get(Math.max(playlist.c, 0)).a;
            if (c) {
                e();
            }
        } else if (m.what == 0) {
            c = true;
            e();
        }
        return true;
    }

    // A new load supersedes the running one: only the newest reports.
    void e() {
        d = b == null ? null : new L_2(this, b);
        if (d != null) {
            d.a.start();
        }
    }

    /** Release: drops the running load; false when its thread did not end within 500 ms. */
    public boolean w() {
        c = false;
        L_2 last = d;
        d = null;
        o.a.removeCallbacksAndMessages(null);
        if (last == null) {
            return true;
        }
        last.a.interrupt();
        try {
            last.a.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return !last.a.isAlive();
    }
}
