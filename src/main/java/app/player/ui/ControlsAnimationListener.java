package app.player.ui;

import android.animation.ValueAnimator;

/**
 * Kinds 0 and 3 (fade in and out) set the alpha of the left, top and bottom panels to the
 * animated value; kinds 1 and 2 (side panel in and out) apply it as the side panel's progress.
 */
public final class ControlsAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    public final ControlsController controls;
    public final int kind;

    public ControlsAnimationListener(ControlsController controls, int kind) {
        this.controls = controls;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        ControlsController c = controls;
        if (kind == 1 || kind == 2) {
            c.applyAnimationProgress(value);
            return;
        }
        if (c.leftPanel != null) {
            c.leftPanel.setAlpha(value);
        }
        if (c.topPanel != null) {
            c.topPanel.setAlpha(value);
        }
        if (c.bottomPanel != null) {
            c.bottomPanel.setAlpha(value);
        }
    }
}
