/*
 * Draws a circular progress ring: a full light-blue track with a dark-blue arc on top. The arc
 * starts at 12 o'clock and sweeps clockwise in proportion to progress out of 100. Nothing is drawn
 * until setProgress has been called, because that call creates both paints.
 */
package com.vellelix.cleanmyphone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.vellelix.cleanmyphone.utils.DensityUtils;

public class RoundProgressView extends View {

    private Paint progressPaint;
    private Paint backgroundPaint;
    private int progress = 1;

    public RoundProgressView(Context context) {
        super(context);
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the oval by half of 7 dp on every side, so the 5 dp stroke centred on the oval's
        // edge is not clipped by the view bounds.
        int density = DensityUtils.dpToPx(getContext(), 7) / 2;
        final RectF oval = new RectF(density, density, getWidth() - density, getHeight() - density);
        // Progress 25 gives 0.25, a 90-degree sweep from -90 (12 o'clock) to 0 (3 o'clock).
        float progre = progress / 100f;

        if (backgroundPaint != null) {
            canvas.drawArc(oval, 0, 360, false, backgroundPaint);
            canvas.drawArc(oval, -90, 360 * progre, false, progressPaint);
        }
    }

    /**
     * Creates new paints on every call, then invalidates so onDraw shows the new value. The round
     * stroke cap gives the arc rounded ends.
     */
    public void setProgress(int progress) {
        this.progress = progress;

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setDither(true);
        backgroundPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 5));
        backgroundPaint.setColor(0xff77c3e6);
        backgroundPaint.setStyle(Paint.Style.STROKE);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);
        progressPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 5));
        progressPaint.setColor(0xff1074d2);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);
        invalidate();
    }

}
