package app.player.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.util.concurrent.CopyOnWriteArrayList;

import org.solrono.lastbrowser.R;

/**
 * The player controls: the controls layout run by a ControlsController. The player view holds it
 * and feeds its show timeout; h() and g() are its "fully shown" and "hide".
 */
public final class PlayerView extends FrameLayout {

    public final CopyOnWriteArrayList<PlayerListener> visibilityListeners = new CopyOnWriteArrayList<>();
    public final ControlsController controls;
    public int showTimeoutMs;

    public PlayerView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.player_controls, this);
        controls = new ControlsController(this);
        addOnLayoutChangeListener(controls.visibilityTask);
    }

    // ControlsController reads the timeout here: 0 or less never hides.
    public int getShowTimeoutMs() {
        return showTimeoutMs;
    }

    /** True while all the controls show (state 0) and the view is visible. */
    public boolean h() {
        return controls.state == 0 && getVisibility() == VISIBLE;
    }

    /**
     * Hides the controls at once: slides all bars out, or only the progress bar when that is all
     * that shows (state 1). Hidden or hiding controls (states 2 and 3) are left alone.
     */
    public void g() {
        ControlsController c = controls;
        if (c.state == 2 || c.state == 3) {
            return;
        }
        c.cancelHideCallbacks();
        c.postDelayedIfPositive(!c.autoHide ? c.timeoutHideNow : c.state == 1 ? c.timeoutHide : c.hideAction, 0);
    }
}
