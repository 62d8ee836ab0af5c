package app.player.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * One listener class serves several animators, and the mode fixed at construction picks its
 * behaviour. In the controller, mode 0 is on the fade-out animator, 1 on fade-in, 2 and 3 on the
 * show and hide sets, 4 on the fade-in animator and 5 on the fade-out animator.
 */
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
            // Modes 2 and 3 return the controller to state 0 at the end, pairing with the
            // setState(4) made when the set starts.
            case 2:
                this.controls.setState(0);
                break;
            case 3:
                this.controls.setState(0);
                break;
            case 4:
                ControlsController controlsController2 = this.controls;
                if (controlsController2.rightPanel != null) {
                    controlsController2.rightPanel.setVisibility(View.INVISIBLE);
                }
                break;
            case 5:
                ControlsController controlsController3 = this.controls;
                if (controlsController3.sidePanel != null) {
                    controlsController3.sidePanel.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                super.onAnimationEnd(animation);
                break;
        }
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        // The bottom panel defaults to INVISIBLE (4) and becomes VISIBLE (0) only while
        // keepVisible is set.
        int i2 = 4;
        ControlsController controlsController = this.controls;
        switch (this.mode) {
            case 0:
                View view2 = controlsController.progressView;
                // The progress view's own fader is retargeted from its current fraction, so a fade
                // cut off halfway resumes from there instead of jumping. It is skipped entirely
                // while keepVisible holds.
                if ((view2 instanceof ProgressAnimView) && !controlsController.keepVisible) {
                    ProgressAnimView progressAnimView = (ProgressAnimView) view2;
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
                View view3 = controlsController.leftPanel;
                if (view3 != null) {
                    view3.setVisibility(View.VISIBLE);
                }
                if (controlsController.topPanel != null) {
                    controlsController.topPanel.setVisibility(View.VISIBLE);
                }
                if (controlsController.bottomPanel != null) {
                    ViewGroup viewGroup2 = controlsController.bottomPanel;
                    if (controlsController.keepVisible) {
                        i2 = 0;
                    }
                    viewGroup2.setVisibility(i2);
                }
                View view4 = controlsController.progressView;
                if ((view4 instanceof ProgressAnimView) && !controlsController.keepVisible) {
                    ProgressAnimView progressAnimView2 = (ProgressAnimView) view4;
                    ValueAnimator valueAnimator2 = progressAnimView2.fadeAnimator;
                    if (valueAnimator2.isStarted()) {
                        valueAnimator2.cancel();
                    }
                    // The hidden flag is cleared before the fade-in starts, so the view is no
                    // longer marked hidden while it fades back in.
                    progressAnimView2.hidden = false;
                    valueAnimator2.setFloatValues(progressAnimView2.fraction, 1.0f);
                    valueAnimator2.setDuration(250L);
                    valueAnimator2.start();
                }
                break;
            case 2:
                controlsController.setState(4);
                break;
            case 3:
                controlsController.setState(4);
                break;
            case 4:
                View view5 = controlsController.sidePanel;
                if (view5 != null) {
                    view5.setVisibility(View.VISIBLE);
                    View view6 = controlsController.sidePanel;
                    // The side panel starts pushed right by its full width, for example
                    // translationX 300 for a 300 px panel, and then slides in from there.
                    view6.setTranslationX(view6.getWidth());
                    View view7 = controlsController.sidePanel;
                    view7.scrollTo(view7.getWidth(), 0);
                    break;
                }
                break;
            // Mode 5 reaches this branch, so the fade-out animator shows the right panel as it
            // starts and hides the side panel when it ends.
            default:
                ControlsController controlsController2 = this.controls;
                if (controlsController2.rightPanel != null) {
                    controlsController2.rightPanel.setVisibility(View.VISIBLE);
                    break;
                }
                break;
        }
    }
}
