package app.player.ui;

import android.animation.ValueAnimator;
import android.view.View;

import actions.RippleView;

/**
 * Puts an animated value into a view and redraws it: kind 0 is a ProgressAnimView's scrubber
 * fraction (hidden at 0), kind 1 the pointer's (RippleView) pressed fade.
 */
public final class ViewAlphaListener implements ValueAnimator.AnimatorUpdateListener {

    public final View view;
    public final int kind;

    public ViewAlphaListener(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        if (kind == 1) {
            ((RippleView) view).fade = value;
        } else {
            ProgressAnimView p = (ProgressAnimView) view;
            p.fraction = value;
            p.hidden = value == 0f;
        }
        view.invalidate();
    }
}
