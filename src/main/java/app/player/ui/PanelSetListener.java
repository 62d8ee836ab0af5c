/*
 * Tracks the three sliding AnimatorSets: every mode enters state 3 on start; mode 0 (fadeOutSet)
 * ends in state 1, and modes 1 and 2 end in state 2, which hides the host. A show requested
 * meanwhile sets pendingHide, so the end posts progressUpdater once and clears the flag.
 */
package app.player.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class PanelSetListener extends AnimatorListenerAdapter {

    public final int mode;
    public final ControlsController controls;
    public final PlayerView host;

    public PanelSetListener(ControlsController controlsController, PlayerView playerView, int mode) {
        this.mode = mode;
        this.controls = controlsController;
        this.host = playerView;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        switch (this.mode) {
            case 0:
                ControlsController controlsController = this.controls;
                // The state is set before posting, and progressUpdater runs only after this
                // listener returns.
                controlsController.setState(1);
                if (controlsController.pendingHide) {
                    this.host.post(controlsController.progressUpdater);
                    controlsController.pendingHide = false;
                    break;
                }
                break;
            case 1:
            default:
                this.controls.setState(2);
                if (this.controls.pendingHide) {
                    this.host.post(this.controls.progressUpdater);
                    this.controls.pendingHide = false;
                    break;
                }
                break;
            case 2:
                this.controls.setState(2);
                if (this.controls.pendingHide) {
                    this.host.post(this.controls.progressUpdater);
                    this.controls.pendingHide = false;
                    break;
                }
                break;
        }
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        // All modes behave the same at start: state 3 makes scheduleAutoHide skip and showControls
        // defer.
        switch (this.mode) {
            case 0:
                this.controls.setState(3);
                break;
            case 1:
                this.controls.setState(3);
                break;
            default:
                this.controls.setState(3);
                break;
        }
    }
}
