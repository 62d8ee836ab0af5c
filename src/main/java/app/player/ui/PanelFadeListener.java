/*
 * Handles the start and end of the controller's fade animators, with mode saying which one: 0 is
 * the shared fade-out, 1 the shared fade-in, 2 and 3 showSet and hideSet, and 4 and 5 the
 * standalone side-panel animators. Fades toggle panel visibility and, unless keepVisible is set,
 * retarget the progress view's own fade. Modes 2 and 3 hold state 4 while showing and set state 0
 * when done.
 */
package app.player.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

public final class PanelFadeListener extends AnimatorListenerAdapter {

    public final int mode;
    public final ControlsController controls;

    public PanelFadeListener(ControlsController controlsController, int mode) {
        this.mode = mode;
        this.controls = controlsController;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // INVISIBLE keeps the panels' layout space after the
        // fade-out. A mode-1 listener falls to the default branch, which does nothing at the end.
        switch (this.mode) {
            case 0:
                ControlsController controlsController = this.controls;
                if (controlsController.leftPanel != null) {
                    controlsController.leftPanel.setVisibility(View.INVISIBLE);
                }
                if (controlsController.topPanel != null) {
                    controlsController.topPanel.setVisibility(View.INVISIBLE);
                }
                if (controlsController.bottomPanel != null) {
                    controlsController.bottomPanel.setVisibility(View.INVISIBLE);
                }
                break;
            // The show has finished, so state 0 marks the controls as fully shown.
            case 2:
                this.controls.setState(0);
                break;
            case 3:
                this.controls.setState(0);
                break;
            // The side panel is now in place, so the right panel is hidden.
            case 4:
                if (this.controls.rightPanel != null) {
                    this.controls.rightPanel.setVisibility(View.INVISIBLE);
                }
                break;
            // The side panel has animated out, so it is hidden at the end.
            case 5:
                if (this.controls.sidePanel != null) {
                    this.controls.sidePanel.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                super.onAnimationEnd(animation);
                break;
        }
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        ControlsController controlsController = this.controls;
        switch (this.mode) {
            case 0:
                // Cancelling first makes the fade restart from the view's current fraction instead
                // of finishing its old run; from 0.6 it now runs 0.6 to 0 over 250 ms.
                if ((controlsController.progressView instanceof ProgressAnimView) && !controlsController.keepVisible) {
                    ProgressAnimView progressAnimView = (ProgressAnimView) controlsController.progressView;
                    ValueAnimator valueAnimator = progressAnimView.fadeAnimator;
                    if (valueAnimator.isStarted()) {
                        valueAnimator.cancel();
                    }
                    valueAnimator.setFloatValues(progressAnimView.fraction, 0.0f);
                    valueAnimator.setDuration(250L);
                    valueAnimator.start();
                    break;
                }
                break;
            case 1:
                if (controlsController.leftPanel != null) {
                    controlsController.leftPanel.setVisibility(View.VISIBLE);
                }
                if (controlsController.topPanel != null) {
                    controlsController.topPanel.setVisibility(View.VISIBLE);
                }
                // The bottom panel becomes VISIBLE only while keepVisible is set, INVISIBLE otherwise.
                if (controlsController.bottomPanel != null) {
                    controlsController.bottomPanel.setVisibility(controlsController.keepVisible ? View.VISIBLE : View.INVISIBLE);
                }
                if ((controlsController.progressView instanceof ProgressAnimView) && !controlsController.keepVisible) {
                    ProgressAnimView progressAnimView = (ProgressAnimView) controlsController.progressView;
                    ValueAnimator valueAnimator = progressAnimView.fadeAnimator;
                    if (valueAnimator.isStarted()) {
                        valueAnimator.cancel();
                    }
                    // hidden is cleared before the fade to 1 starts.
                    progressAnimView.hidden = false;
                    valueAnimator.setFloatValues(progressAnimView.fraction, 1.0f);
                    valueAnimator.setDuration(250L);
                    valueAnimator.start();
                }
                break;
            // Both show sets hold state 4 while they run, which makes showControls return without
            // rescheduling.
            case 2:
                controlsController.setState(4);
                break;
            case 3:
                controlsController.setState(4);
                break;
            case 4:
                // The side panel starts one full width to the right, both as translation and as
                // scroll offset, which matches progress 0 in applyAnimationProgress.
                View sidePanel = controlsController.sidePanel;
                if (sidePanel != null) {
                    sidePanel.setVisibility(View.VISIBLE);
                    sidePanel.setTranslationX(sidePanel.getWidth());
                    sidePanel.scrollTo(sidePanel.getWidth(), 0);
                    break;
                }
                break;
            // Mode 5, and any other mode, makes the right panel visible before the side panel
            // animates out.
            default:
                if (controlsController.rightPanel != null) {
                    controlsController.rightPanel.setVisibility(View.VISIBLE);
                    break;
                }
                break;
        }
    }
}
