/*
 * Draws a round pointer marker: a filled dot with a white outline, plus a translucent halo that
 * grows as fade rises. bringAndAnimate glides the centre to a new point through
 * RippleMoveListener. setPressedVisual animates a pressed value over 140 ms, and onDraw renders
 * from the current cx, cy and fade.
 */
package actions;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import app.player.ui.ViewAlphaListener;

import org.solrono.lastbrowser.MainActivity;

public final class RippleView extends View {
    public final float density;
    public final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint halo = new Paint(Paint.ANTI_ALIAS_FLAG);

    public float cx, cy, fade;
    public boolean pressed;

    public ValueAnimator moveAnimator, settle;

    public RippleView(MainActivity a) {
        super(a);
        density = a.getResources().getDisplayMetrics().density;
        dot.setColor(0xFF7C5CFF);
        ring.setColor(0xFFFFFFFF);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(2.5f * density);
        halo.setColor(0x557C5CFF);
        // The marker takes no focus or clicks itself, and setWillNotDraw(false) keeps onDraw in
        // the draw pass.
        setFocusable(false);
        setClickable(false);
        setWillNotDraw(false);
    }

    public void bringAndAnimate(float x, float y, long dur) {
		if (moveAnimator != null) moveAnimator.cancel();
		// The old move is cancelled and the new one starts from the current centre, so a new
		// target redirects the dot mid-flight without a jump.
		final float fx = cx, fy = cy;
		setAlpha(1f);
		moveAnimator = ValueAnimator.ofFloat(0f, 1f);
		moveAnimator.setDuration(dur);
		moveAnimator.setInterpolator(new DecelerateInterpolator());
		moveAnimator.addUpdateListener(new RippleMoveListener(this, fx, x, fy, y));
		moveAnimator.start();
	}

    public void setPressedVisual(boolean down) {
		// A repeated call with the same state is ignored, so the animation is not restarted.
		if (down == pressed) return;
		pressed = down;
		if (settle != null) settle.cancel();
		settle = ValueAnimator.ofFloat(fade, down ? 1f : 0f);
		settle.setDuration(140);
		settle.addUpdateListener(new ViewAlphaListener(this, 1));
		settle.start();
	}

    @Override
    public void onDraw(Canvas c) {
        if (fade > 0.01f) {
            // At fade 0.5 the halo gets alpha 42 and a radius of 19 dp, and the dot 8.25 dp. Below
            // 0.01 the halo is skipped.
            halo.setAlpha((int) (85 * fade));
            float r = (14f + 10f * fade) * density;
            c.drawCircle(cx, cy, r, halo);
        }
        float r = (7.5f + 1.5f * fade) * density;
        c.drawCircle(cx, cy, r, dot);
        c.drawCircle(cx, cy, r, ring);
    }
}
