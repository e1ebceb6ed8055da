/*
 * Draws a 250-degree open arc track with a white arc laid over it, whose sweep is the progress
 * share of that track. Nothing is drawn until setProgress has been called, because that call is
 * what creates both paints before it requests a redraw.
 */
package com.vellelix.cleanmyphone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.vellelix.cleanmyphone.utils.DensityUtils;

public class ArcProgressView extends View {

    /**
     * Stays null until the first setProgress call, and onDraw uses it as the sign that both paints
     * exist.
     */
    private Paint backgroundPaint;
    private Paint progressPaint;

    // 需要绘制的进度（0~100）
    private int progress = 1;

    public ArcProgressView(Context context) {
        super(context);
    }

    public ArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArcProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Insets the arc by half of 10 dp on each side, so the 3 dp round-capped stroke, which
        // straddles the oval's edge, stays inside the view.
        int marginTop = DensityUtils.dpToPx(getContext(), 10f) / 2;
        RectF oval = new RectF(marginTop, marginTop, this.getWidth() - marginTop, this.getHeight() - marginTop);
        if (backgroundPaint != null) {
            // 获取进度百分比
            float progressScale = progress / 100.0f;
            // Angles run clockwise from three o'clock, so a start of 145 plus a sweep of 250 ends
            // at 395, which is 35 degrees, and leaves a 110-degree gap centred at the bottom.
            canvas.drawArc(oval, 145.f, 250.f, false, backgroundPaint);
            // The sweep scales with progress: 40 gives 250 × 0.4 = 100 degrees. The value is used
            // as given, so 120 would sweep 300 degrees.
            canvas.drawArc(oval, 145.f, 250.f * progressScale, false, progressPaint);
        }
    }

    /**
     * 设置进度
     */
    public void setProgress(int progress) {
        this.progress = progress;

        // Each call builds new paints and then invalidates, so the stored progress shows up on the
        // next onDraw.
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setDither(true);
        backgroundPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 3f));
        // ARGB white with alpha 0x75, so the track shows at under half opacity beneath the solid
        // white progress arc.
        backgroundPaint.setColor(0x75FFFFFF);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setStyle(Paint.Style.STROKE);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);
        progressPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 3f));
        progressPaint.setColor(Color.WHITE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);

        invalidate();
    }


}
