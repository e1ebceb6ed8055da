/*
 * Draws a falling-snow effect with fifty particles, each drawn with one of three bitmap sizes at a
 * random alpha between 100 and 254. The host calls loadBitmaps and configure, then initParticles,
 * because each particle's reset reads the width and step table that configure sets. On each
 * onDraw, every particle whose start delay has run out moves down by its step and is drawn. A
 * particle starts again at the top once it falls past height or leaves the sides. Nothing here
 * schedules another frame, so motion advances only when redraw or some other invalidation runs
 * onDraw.
 */
package com.vellelix.cleanmyphone.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.utils.BitmapUtils;
import com.vellelix.cleanmyphone.utils.DebugLog;

import java.util.Random;

public class FlowerView extends View {

    Bitmap snowBitmap = null;
    Bitmap snowBitmapMedium = null;
    Bitmap snowBitmapSmall = null;
    /**
     * Entries stay null until initParticles fills them, and onDraw reads every entry once the
     * bitmaps exist, so initParticles must run before the first such draw.
     */
    Particle[] particles = new Particle[50];
    Random random = new Random();
    Matrix matrix = new Matrix();
    Paint paint = new Paint();
    /**
     * These defaults apply until configure replaces them; reset picks x from 1 to width, and a
     * particle restarts once its y reaches height.
     */
    int width = 480;
    int height = 800;
    private Integer[] driftOffsets;
    private Integer[] stepSizes;
    float scale = 0.0f;

    public FlowerView(Context context) {
        super(context);
    }

    public FlowerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds three sizes from the same drawable: full, 0.6x and 0.4x. onDraw draws nothing until
     * all three are loaded. The full size is a copy, since the drawable's own bitmap is shared
     * with later loads and must not be recycled.
     */
    public void loadBitmaps() {
        Resources r = getContext().getResources();
        snowBitmap = ((BitmapDrawable) r.getDrawable(R.drawable.snow_small)).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        snowBitmapMedium = BitmapUtils.scaleBitmap(((BitmapDrawable) r.getDrawable(R.drawable.snow_small)).getBitmap(), 0.6f, 0.6f);
        snowBitmapSmall = BitmapUtils.scaleBitmap(((BitmapDrawable) r.getDrawable(R.drawable.snow_small)).getBitmap(), 0.4f, 0.4f);
    }

    /**
     * Must run before initParticles. Each step table entry is truncated to int, so scale 2.0 gives
     * steps of 6, 10, 10, 6 and 8 pixels per frame, while any scale under 1/3 turns the 3-unit
     * steps into 0.
     */
    public void configure(int width, int height, float scale) {
        this.width = width;
        this.height = height;
        this.scale = scale;
        System.out.println("de ---->" +scale);
        driftOffsets = new Integer[]{(int) (2.0f * scale), (int) (-2.0f * scale), (int) (-1.0f * scale), 0, (int) (1.0f * scale), (int) (2.0f * scale), (int) (1.0f * scale)};
        stepSizes = new Integer[]{(int) (3.0f * scale), (int) (5.0f * scale), (int) (5.0f * scale), (int) (3.0f * scale), (int) (4.0f * scale)};
    }

    /**
     * Recycles the bitmaps and nulls the fields, so onDraw returns early until loadBitmaps runs
     * again. The null and isRecycled checks let a second call do nothing.
     */
    public void recycleBitmaps() {
        if(snowBitmap != null && !snowBitmap.isRecycled()) {
            snowBitmap.recycle();
            snowBitmap= null;
        }
        if(snowBitmapMedium != null && !snowBitmapMedium.isRecycled()) {
            snowBitmapMedium.recycle();
            snowBitmapMedium= null;
        }
        if(snowBitmapSmall != null && !snowBitmapSmall.isRecycled()) {
            snowBitmapSmall.recycle();
            snowBitmapSmall= null;
        }
    }

    /**
     * Replaces every particle with a new one whose constructor calls reset, so configure must
     * already have set stepSizes and a positive width.
     */
    public void initParticles() {
        for (int i = 0; i < particles.length; i++) {
            particles[i] = new Particle();
        }
    }

    /**
     * Requests one onDraw, which moves each active particle by a single step.
     */
    public void redraw() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (snowBitmap == null || snowBitmapMedium == null || snowBitmapSmall == null)
            return;
        for (int i = 0; i < particles.length; i++) {
            Particle p = particles[i];
            // The countdown of 1 to 105 draws staggers when particles start falling. After that,
            // delay keeps decreasing, so the particle moves on every draw.
            p.delay--;
            if (p.delay <= 0) {
                p.posY = p.posY + p.step;

                // The identity matrix drops any canvas transform, so posX and posY are plain
                // canvas pixels. save and restore then bring back the canvas's prior matrix.
                c.save();
                matrix.reset();
                DebugLog.logInfo("FlowerViewrect.s", p.speed + "");
                c.setMatrix(matrix);
                // The one Paint is shared by all particles, so its alpha must be set before each
                // drawBitmap.
                paint.setAlpha(p.alpha);
                if (p.imageType == 0)
                    c.drawBitmap(snowBitmap, p.posX, p.posY, paint);
                else if (p.imageType == 1)
                    c.drawBitmap(snowBitmapMedium, p.posX, p.posY, paint);
                else if (p.imageType == 2)
                    c.drawBitmap(snowBitmapSmall, p.posX, p.posY, paint);
                c.restore();

            }

            // Falling past the bottom, or an x at or beyond width or below -20, sends the particle
            // back to the top with new random values. With width 480, a reset x of 480 is already
            // out of range, so that particle resets again on its next draw.
            if (p.posY >= height) {
                p.reset();
            }
            if (p.posX >= width || p.posX < -20) {
                p.reset();
            }

            particles[i] = p;

        }

    }

    /**
     * Holds one flake's state and reads the enclosing view's random, width and stepSizes, so it
     * works only inside a configured FlowerView.
     */
    class Particle {
        int posX;
        int posY;

        float speed;
        int alpha;
        int delay;
        int step;
        int imageType;

        public Particle() {
            this.reset();
        }

        /**
         * imageType 0, 1 or 2 selects the full, medium or small bitmap. posX = width -
         * nextInt(width) lies in 1..width, alpha = nextInt(155) + 100 lies in 100..254, and delay
         * lies in 1..105. step uses nextInt(4), so it comes from the first four step table entries
         * only.
         */
        public void reset() {
            this.imageType = random.nextInt(3);
            float s = random.nextFloat();
            random.nextInt(10);
            this.posX = width - random.nextInt(width);
            DebugLog.logInfo("FlowerView_init",posX + "" );
            this.posY = 0;
            if (s >= 1f) {
                this.speed = s;
            } else if (s <= 0.2) {
                this.speed =  0.7f;
            } else {
                this.speed =  1.1f;
            }

            this.speed = s;
            this.alpha = random.nextInt(255 - 100) + 100;
            this.delay = random.nextInt(0 + 105) + 1;
            this.step = stepSizes[random.nextInt(4)];
        }
    }

}
