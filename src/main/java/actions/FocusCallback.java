/*
 * Reacts to a script that tries to move focus within the page in direction dir.
 */
package actions;

import android.view.View;
import android.webkit.ValueCallback;

import org.solrono.lastbrowser.MainActivity;

// Hides the cursor when the page took focus, otherwise moves the cursor.
public final class FocusCallback implements ValueCallback {

    public final MainActivity activity;
    public final int dir;

    public FocusCallback(MainActivity activity, int dir) {
        this.activity = activity;
        this.dir = dir;
    }

    @Override
    public final void onReceiveValue(Object result) {

        MainActivity a = activity;
        // The reply "true" means the page took focus: scrolling locks, the pointer hides, and the
        // web view gets key focus. Any other reply moves the pointer or sends a key in dir
        // instead.
        if ("true".equals(result)) {
            a.scrollLocked = true;
            a.cursorView.setVisibility(View.GONE);
            a.webView.requestFocus();
        }
        else {
            a.moveCursorOrKey(dir, 0);
        }
    }
}
