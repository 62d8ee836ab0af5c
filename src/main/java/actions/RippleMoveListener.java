/*
 * Moves a RippleView's centre along a straight line as an animator runs.
 */
package actions;

import android.animation.ValueAnimator;

public final class RippleMoveListener implements ValueAnimator.AnimatorUpdateListener {

    public final RippleView view;
    public final float startX;
    public final float endX;
    public final float startY;
    public final float endY;

    public RippleMoveListener(RippleView view, float startX, float endX, float startY, float endY) {
        this.view = view;
        this.startX = startX;
        this.endX = endX;
        this.startY = startY;
        this.endY = endY;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator a) {
        RippleView rv = view;
        // With f = 0.5, startX 100 and endX 200 put cx at 150. invalidate then redraws the marker
        // at the new point.
        float f = (float) a.getAnimatedValue();
        rv.cx = startX + (endX - startX) * f;
        rv.cy = startY + (endY - startY) * f;
        rv.invalidate();
    }
}
