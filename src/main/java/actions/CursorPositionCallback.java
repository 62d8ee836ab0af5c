/*
 * Handles a script's reply when moving the pointer. A two-element JSON array of fractions becomes
 * pixel coordinates in the web view: the pointer moves there, shows as pressed, and a mouse hover
 * event goes to the visible view. Any reply that cannot be parsed leaves cx at -1, so the page
 * scrolls by the fallback deltas instead. In both paths a pending hide of the pointer is replaced
 * by a new one five seconds out.
 */
package actions;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;

import org.json.JSONArray;
import org.solrono.lastbrowser.MainActivity;

// Moves the cursor to the relative position returned by the page, or scrolls when there is none.
public final class CursorPositionCallback implements ValueCallback {

    public final MainActivity activity;
    public final int fallbackDx;
    public final int fallbackDy;

    public CursorPositionCallback(MainActivity activity, int fallbackDx, int fallbackDy) {
        this.activity = activity;
        this.fallbackDx = fallbackDx;
        this.fallbackDy = fallbackDy;
    }

    @Override
    public final void onReceiveValue(Object result) {

        MainActivity a = activity;
        float cx = -1, cy = -1;
        try {
            // The reply is a JSON string such as "[0.5,0.25]"; on a 1920x1080 view that gives cx
            // 960 and cy 270. A reply like "null" throws here and keeps the -1 defaults.
            JSONArray c = new JSONArray((String) result);
            cx = (float) c.getDouble(0) * a.webView.getWidth();
            cy = (float) c.getDouble(1) * a.webView.getHeight();
        }
        catch (Exception ignored) {}

        // Only cx is tested, so a negative x fraction also takes the scroll path.
        if (cx < 0) {
            a.scrollPage(fallbackDx, fallbackDy);
            // The pointer comes back where it stands, even after it has faded out.
            a.cursorView.animate().cancel();
            // The pointer animates over 140 ms to the position it already had, so a faded pointer
            // reappears in place.
            a.cursorView.bringAndAnimate(a.cursorX, a.cursorY, 140);
            // The old callback is removed first so only one hide is pending.
            a.uiHandler.removeCallbacks(a.hideCursorAction);
            a.uiHandler.postDelayed(a.hideCursorAction, 5000);
        }
        else {
            a.cursorX = cx;
            a.cursorY = cy;
            a.cursorView.setVisibility(View.VISIBLE);
            a.cursorView.animate().cancel();
            a.cursorView.bringAndAnimate(a.cursorX, a.cursorY, 140);
            a.cursorView.setPressedVisual(true);
            a.uiHandler.removeCallbacks(a.hideCursorAction);
            a.uiHandler.postDelayed(a.hideCursorAction, 5000);
            long t = SystemClock.uptimeMillis();
            // A hover move with the mouse source lets the page react to the pointer, such as hover
            // styles, without a click.
            MotionEvent he = MotionEvent.obtain(t, t, MotionEvent.ACTION_HOVER_MOVE, a.cursorX, a.cursorY, 0);
            he.setSource(InputDevice.SOURCE_MOUSE);
            // While a fullscreen view is shown, it and not the web view receives the event.
            View tgt = a.fullscreenView != null ? a.fullscreenView : a.webView;
            tgt.dispatchGenericMotionEvent(he);
            // The event goes back to the pool and must not be touched after this.
            he.recycle();
        }
    }
}
