/*
 * Installs a three-stop gradient (text colour, white, text colour) as the text paint's shader and
 * slides it right on each draw. Redrawing every 50 ms keeps the white band moving across the text.
 */
package com.vellelix.cleanmyphone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A call-to-action text with a light band that sweeps across it over and over.
 */
public class ShineTextView extends TextView {
    private LinearGradient gradient;
    private final Matrix matrix = new Matrix();
    private int offset;

    public ShineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0) {
            int color = getCurrentTextColor();
            // The gradient is one view width long and starts wholly left of the view, from -w to
            // 0; CLAMP paints the text colour beyond both ends, so only the white middle shows as
            // a band.
            gradient = new LinearGradient(-w, 0, 0, 0, new int[]{color, 0xffffffff, color},
                    new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
            getPaint().setShader(gradient);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (gradient != null) {
            // Steps by a twentieth of the width plus one and wraps at twice the width: for a 200
            // px view the offset grows by 11 a frame and wraps at 400, and the band's centre, at
            // offset minus 100, crosses the text between offsets 100 and 300.
            offset = (offset + getWidth() / 20 + 1) % (getWidth() * 2);
            matrix.setTranslate(offset, 0);
            gradient.setLocalMatrix(matrix);
            // Each draw schedules the next one, which keeps the sweep running for as long as the
            // view draws.
            postInvalidateDelayed(50);
        }
    }
}
