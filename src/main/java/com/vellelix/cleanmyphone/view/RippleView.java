/*
 * Draws a filled circle that grows out from the centre of a target view, then tells a listener
 * when the animation ends. startRipple takes the centre from the target and the final radius from
 * the target's parent. A ValueAnimator then writes each new radius into the field that onDraw
 * paints. The rippling flag both blocks overlapping ripples and gates drawing, and only setStart
 * clears it.
 */
package com.vellelix.cleanmyphone.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.vellelix.cleanmyphone.R;

public class RippleView extends View {

    private Paint paint;
    private View target;
    private int centerX;
    private int centerY;
    private float radius;
    private boolean rippling;
    private int color = 0xff4ba5fd;
    private int duration = 400;
    private AnimationEndListener listener;

    public interface AnimationEndListener {
        void onRippleEnd();
    }

    public RippleView(Context context) {
        super(context);
        init(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet at) {
        if (at != null) {
            // Attribute indexes 0 and 1 of the RippleView styleable give the colour and duration,
            // with the same defaults as the fields.
            TypedArray a = context.obtainStyledAttributes(at, R.styleable.RippleView);
            color = a.getColor(0, 0xff4ba5fd);
            duration = a.getColor(1, 400);
            a.recycle();
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Does nothing while rippling is set, and starts nothing when the target is null or has no
     * parent. The listener must be non-null, because the end callback calls it without a check.
     */
    public void startRipple(View target, AnimationEndListener listener) {
        if (rippling)
            return;
        this.listener = listener;
        this.target = target;

        if (target == null)
            return;

        // The target's left and top are in its parent's coordinates, so the circle lines up only
        // when this view shares that origin.
        centerX = target.getLeft() + target.getWidth() / 2;
        centerY = target.getTop() + target.getHeight() / 2;

        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent == null)
            return;

        // For an 800-pixel-high parent the final radius is 880, so from any centre inside the
        // parent the circle covers its full height.
        float radius = parent.getHeight() * 1.1f;
        rippling = true;
        ValueAnimator va = ValueAnimator.ofFloat(radius);
        va.setDuration(duration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                RippleView.this.radius = (Float) animation.getAnimatedValue();
                // A radius of 0 needs no redraw.
                if (RippleView.this.radius > 0) {
                    RippleView.this.invalidate();
                }
            }

        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                RippleView.this.listener.onRippleEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

        });
        va.start();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing depends only on the flag, so after the animation the circle stays at full radius
        // until setStart(false) and a redraw.
        if (rippling) {
            canvas.drawCircle(centerX, centerY, radius, paint);
            canvas.save();
        }
    }


    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    /**
     * Clearing the flag is what lets the next startRipple run.
     */
    public void setStart(boolean rippling) {
        this.rippling = rippling;
    }
}
