package app.player.ui;

import android.view.View;

/**
 * Click on the "more" or the close word (kind 4, the only kind): slides the side panel in, or
 * out when it shows, and restarts the auto-hide.
 */
public final class ChoiceAction implements View.OnClickListener {

    public final ControlsController controls;

    public ChoiceAction(int kind, ControlsController controls) {
        this.controls = controls;
    }

    @Override
    public void onClick(View v) {
        ControlsController c = controls;
        c.scheduleAutoHide();
        if (c.sidePanel != null && c.sidePanel.getVisibility() == View.VISIBLE) {
            c.fadeOutAnimator.start();
        } else {
            c.fadeInAnimator.start();
        }
    }
}
