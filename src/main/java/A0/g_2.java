// A Runnable of two kinds: kind 7 is PlayerActivity's own hideTitleTask; kind 8 is the player library's part (AndroidX Media3 1.4.1, a stand-in here) that PlayerActivity's release calls.
package A0;

import android.view.View;

import org.solrono.lastbrowser.PlayerActivity;

/** Kinds: 7 = hide the PlayerActivity's title, 8 = finish releasing an analytics collector (y.e_2). */
public final class g_2 implements Runnable {
    public final int a;
    public final Object b;

    public g_2(int kind, Object target) {
        a = kind;
        b = target;
    }

    @Override
    public void run() {
        if (a == 7) {
            ((PlayerActivity) b).titleView.setVisibility(View.GONE);
        } else if (a == 8) {
            ((y.e_2) b).o.a.removeCallbacksAndMessages(null);
        }
    }
}
