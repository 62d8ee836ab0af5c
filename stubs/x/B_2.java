// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): the player. It keeps the playlist, the playback info (i0) and its listeners (l); it decodes
// and draws nothing.
package x;

import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Random;

public final class B_2 {
    public final t.k_2 l = new t.k_2();
    public final J.p_2 q_3;
    public int H;
    public final ArrayList<A_2> o = new ArrayList<>();
    public J.e0_2 L = new J.e0_2(new int[0], new Random());
    public boolean p;
    public boolean G;
    public X_2 i0 = new X_2(new b0_2(o, L), new U_2(new Object()));
    public final E_2 k;
    public final long u;
    public final long v;
    public AudioTrack P;
    public final h_2 A = new h_2();
    public final h_2 h = new h_2();
    public final c_2 B = new c_2();
    public final t.r_2 i = new t.r_2(new Handler(Looper.getMainLooper()));
    public final N.d_2 t_3 = new N.g_2();
    public final y.e_2 r = new y.e_2(new t.r_2(new Handler(Looper.getMainLooper())));
    public Surface R;
    public s.c_2 c0 = s.c_2.b;

    public B_2(n_2 builder) {
        q_3 = builder.d.get();
        u = builder.m;
        v = builder.n;
        k = new E_2(this);
        B.c = this;
        ((N.g_2) t_3).b.h.add(new N.c_2(r));
    }

    /** The player is used on the main looper only. */
    public void S() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Player is accessed on the wrong thread");
        }
    }

    /** The window of the info's period. */
    public int w(X_2 info) {
        for (int n = 0; n < info.a.d; n++) {
            if (((A_2) info.a.e.get(n)).a.equals(info.b.a)) {
                return n;
            }
        }
        return 0;
    }

    /** Position in ms. */
    public long s() {
        return i0.s / 1000;
    }

    /** Info over a new timeline at a period position from D(). */
    public X_2 C(X_2 info, b0_2 timeline, Object periodPosition) {
        Pair<Object, Long> position = (Pair<Object, Long>) periodPosition;
        X_2 x = info.copy();
        x.a = timeline;
        x.b = x.c = new U_2(position.first);
        x.s = x.q_3 = position.second;
        x.r = 0;
        return x;
    }

    /** The period uid and µs position of a window position in ms (unset = 0). */
    public Object D(b0_2 timeline, int window, long positionMs) {
        Object uid = timeline.p() ? new Object() : ((A_2) timeline.e.get(window)).a;
        return Pair.create(uid, positionMs == -9223372036854775807L ? 0L : positionMs * 1000);
    }

    /** Takes the new info; listeners hear of a changed state. */
    public void Q(X_2 info, int timelineReason, boolean discontinuity, int discontinuityReason,
            long discontinuityPositionUs, int oldIndex, boolean repeat) {
        int old = i0.e;
        i0 = info;
        if (old != info.e) {
            l.e(4, new A.d_2(4, info.e));
        }
    }

    public long t(X_2 info) {
        return info.s;
    }

    /** Prepare: an idle player starts buffering and the internal player loads. */
    public void F() {
        S();
        if (i0.e != 1) {
            return;
        }
        Q(i0.g(i0.a.p() ? 4 : 2), 0, false, 4, i0.s, -1, false);
        k.o.a(0, null).b();
    }

    public void K(boolean playWhenReady) {
        S();
        X_2 x = i0.copy();
        x.l = playWhenReady;
        i0 = x;
    }

    public int y() {
        return i0.e;
    }

    public boolean x() {
        return i0.l;
    }

    /** Seek by offsetMs (command 11 back, 12 forward); not before 0. */
    public void i(int command, long offsetMs) {
        S();
        X_2 x = i0.copy();
        x.s = x.q_3 = Math.max(0, s() + offsetMs) * 1000;
        i0 = x;
    }

    /** Nothing is drawn, so there are no surface callbacks to remove. */
    public void H() {
    }
}
