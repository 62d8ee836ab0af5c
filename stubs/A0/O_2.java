// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): the player view. It draws no video; it holds the controls (app.player.ui.PlayerView) as l.
package A0;

import android.content.Context;
import android.widget.FrameLayout;

import app.player.ui.ControlsListener;
import app.player.ui.PlayerView;

public final class O_2 extends FrameLayout {
    public final PlayerView l;

    public O_2(Context context) {
        super(context);
        l = new PlayerView(context);
        addView(l, new FrameLayout.LayoutParams(-1, -1));
        l.visibilityListeners.add(new ControlsListener(this));
        // The controls start hidden; j() shows them.
        l.controls.setState(2);
    }

    public void setControllerShowTimeoutMs(int ms) {
        l.showTimeoutMs = ms;
    }

    // The controls layout has no next, previous or subtitle button, and nothing is drawn to keep.
    public void setShowNextButton(boolean show) {
    }

    public void setShowPreviousButton(boolean show) {
    }

    public void setShowSubtitleButton(boolean show) {
    }

    public void setKeepContentOnPlayerReset(boolean keep) {
    }

    // The view draws no video and leaves the keys to the activity: it needs nothing from the player.
    public void setPlayer(x.B_2 player) {
    }

    /** Shows the controls and restarts their auto-hide timeout. */
    public void j() {
        l.controls.showControls();
    }

    /** Called when the controls' state changed: fully shown controls take the D-pad focus. */
    public void refresh() {
        if (l.h()) {
            l.requestFocus();
        }
    }
}
