package app.player.ui;

import android.view.View;

/**
 * The controls' layout listener (kind 1, the only kind): when the width changed, the side panel
 * is put back where its shown or hidden state wants it, since its slide offset is its width.
 */
public final class ScheduledAction implements View.OnLayoutChangeListener {

    public final ControlsController controls;

    public ScheduledAction(int kind, ControlsController controls) {
        this.controls = controls;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        View side = controls.sidePanel;
        if (side != null && right - left != oldRight - oldLeft) {
            controls.applyAnimationProgress(side.getVisibility() == View.VISIBLE ? 1f : 0f);
        }
    }
}
