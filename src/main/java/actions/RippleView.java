package actions;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import app.player.ui.ViewAlphaListener;

import org.solrono.lastbrowser.MainActivity;

public final class RippleView extends View {
    public final float d;
    public final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint halo = new Paint(Paint.ANTI_ALIAS_FLAG);

    public float cx, cy, fade;
    public boolean pressed;

    public ValueAnimator grow, settle;

    public RippleView(MainActivity a) {
        super(a);
        d = a.getResources().getDisplayMetrics().density;
        p.setColor(0xFF7C5CFF);
        ring.setColor(0xFFFFFFFF);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(2.5f * d);
        halo.setColor(0x557C5CFF);
        setFocusable(false);
        setClickable(false);
        setWillNotDraw(false);
    }

    public void bringAndAnimate(float x, float y, long dur) {
		if (grow != null) grow.cancel();
		final float fx = cx, fy = cy;
		setAlpha(1f);
		grow = ValueAnimator.ofFloat(0f, 1f);
		grow.setDuration(dur);
		grow.setInterpolator(new DecelerateInterpolator());
		grow.addUpdateListener(new RippleMoveListener(this, fx, x, fy, y));
		grow.start();
	}

    public void setPressedVisual(boolean down) {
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
            halo.setAlpha((int) (85 * fade));
            float r = (14f + 10f * fade) * d;
            c.drawCircle(cx, cy, r, halo);
        }
        float r = (7.5f + 1.5f * fade) * d;
        c.drawCircle(cx, cy, r, p);
        c.drawCircle(cx, cy, r, ring);
    }
}
