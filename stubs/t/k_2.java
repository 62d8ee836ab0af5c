// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): the player's listener set. Events are sent on the main looper, through
// actions.ProgramGuideUpdate (mode 1) over the holders.
package t;

import java.util.concurrent.CopyOnWriteArraySet;

import actions.ProgramGuideUpdate;

public final class k_2 {
    public final CopyOnWriteArraySet<i_2> b = new CopyOnWriteArraySet<>();
    public boolean c;

    public void a(Object listener) {
        if (!c) {
            b.add(new i_2(listener));
        }
    }

    public void e(int flag, g_2 event) {
        if (!c) {
            new ProgramGuideUpdate(b, flag, event, 1).run();
        }
    }

    /** Release: no listener gets events any more. */
    public void d() {
        for (i_2 holder : b) {
            holder.d = true;
        }
        b.clear();
        c = true;
    }
}
