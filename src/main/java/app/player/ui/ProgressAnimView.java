package app.player.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The progress bar: a line with a scrubber dot whose size is fraction (0..1), animated by
 * fadeAnimator when the controls fade. At 0 the dot is hidden.
 */
public final class ProgressAnimView extends View {

    public final ValueAnimator fadeAnimator = new ValueAnimator();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float fraction = 1f;
    public boolean hidden;

    public ProgressAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
        fadeAnimator.addUpdateListener(new ViewAlphaListener(this, 0));
    }

    @Override
    public void onDraw(Canvas c) {
        float d = getResources().getDisplayMetrics().density;
        float y = getHeight() / 2f;
        c.drawRect(0, y - d, getWidth(), y + d, paint);
        if (!hidden) {
            c.drawCircle(6 * d, y, 6 * d * fraction, paint);
        }
    }
}
