/*
 * An endless animator moves progress from 0 to 1 every two seconds. Each update redraws two white
 * rings, half a cycle apart, which grow from 60% to 100% of half the smaller side while fading
 * out.
 */
package com.vellelix.cleanmyphone.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round boost button: rings that spread out from its centre and fade, until release.
 */
public class RoundRippleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private float progress;

    public RoundRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xffffffff);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The rings start each time the view is attached, and run until release cancels the
        // animator.
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < 2; i++) {
            // The second ring lags by half a cycle: at progress 0.7 the rings sit at p 0.7 and
            // 0.2, giving radii of 0.88 and 0.68 of the half-size.
            float p = (progress + i / 2f) % 1f;
            // Alpha falls from 120 at the smallest radius to 0 at the largest, so each ring
            // vanishes as it reaches the edge and reappears small.
            paint.setAlpha((int) (120 * (1 - p)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * (0.6f + 0.4f * p), paint);
        }
    }

    /** Stops the rings. */
    public void release() {
        animator.cancel();
    }
}
