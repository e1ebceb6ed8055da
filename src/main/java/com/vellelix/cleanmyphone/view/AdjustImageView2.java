/*
 * Fixes a minimum width of the screen width less 60dp and a matching height taken from the image's
 * aspect ratio. Every setter converts its argument to a Bitmap and calls cropBitmap when the width
 * and height are within 10 pixels. It then derives the height and stores both values with
 * setMinimumWidth and setMinimumHeight before calling ImageView. setImageBitmap additionally swaps
 * in the scaleBitmapTo result; setBackground and setImageDrawable pass the caller's drawable
 * unchanged.
 */
package com.vellelix.cleanmyphone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.vellelix.cleanmyphone.utils.BitmapUtils;
import com.vellelix.cleanmyphone.utils.DebugLog;
import com.vellelix.cleanmyphone.utils.DeviceInfo;

public class AdjustImageView2 extends ImageView {

    public AdjustImageView2(Context context) {
        super(context);
    }

    public AdjustImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustImageView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * drawableToBitmap is used only for measuring. If it returns null, or background is null, the
     * minimum size is left as it was and ImageView still receives the background.
     */
    @Override
    public void setBackground(Drawable background) {
        if (background != null) {
            Bitmap bb = BitmapUtils.drawableToBitmap(getContext(), background);
            if (bb != null) {
                // The at-most-10-pixel test treats 300x308 as square, which triggers
                // cropBitmap(bb, 300, 150), while 300x320 is left uncropped.
                if (Math.abs(bb.getWidth() - bb.getHeight()) <= 10) {
                    bb = BitmapUtils.cropBitmap(bb, bb.getWidth(), bb.getWidth() / 2);
                }
                int bitmapWidth = bb.getWidth();
                int bitmapHeight = bb.getHeight();
                // The 60dp margin becomes pixels by multiplying by density. At density 3.0 that is
                // 180px, so a 1080-wide screen yields viewWidth 900.
                float absoluteWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f,
                        this.getResources().getDisplayMetrics());
                int viewWidth = (int) (DeviceInfo.getScreenWidth(this.getContext()) - absoluteWidth);
                // With viewWidth 900, a 600x400 bitmap gives 900*400/600 = 600. Any fraction is
                // dropped by integer division.
                int viewHeight = viewWidth * bitmapHeight / bitmapWidth;
				this.setMinimumWidth(viewWidth);
				this.setMinimumHeight(viewHeight);
            }
        }
        // Called unconditionally so that null and unmeasurable backgrounds are still applied by
        // ImageView.
        super.setBackground(background);
    }

	/**
	 * The bitmap that reaches ImageView here is the cropped, scaled one, not the argument. Null
	 * skips all sizing.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
        if (bm != null) {
            if (Math.abs(bm.getWidth() - bm.getHeight()) <= 10) {
                bm = BitmapUtils.cropBitmap(bm, bm.getWidth(), bm.getWidth() / 2);
            }
            int bitmapWidth = bm.getWidth();
            int bitmapHeight = bm.getHeight();
			float absoluteWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f,
					this.getResources().getDisplayMetrics());
			int viewWidth = (int) (DeviceInfo.getScreenWidth(this.getContext()) - absoluteWidth);
			int viewHeight = viewWidth * bitmapHeight / bitmapWidth;
            DebugLog.logDebug("debug", "viewWidth: " + viewWidth);
            DebugLog.logDebug("debug", "viewHeight: " + viewHeight);
            // scaleBitmapTo receives the same viewWidth and viewHeight that become the minimum
            // size, and its result replaces bm.
            bm = BitmapUtils.scaleBitmapTo(bm, viewWidth, viewHeight);
            this.setMinimumWidth(viewWidth);
            this.setMinimumHeight(viewHeight);
        }
		super.setImageBitmap(bm);
	}
	
	/**
	 * Measures exactly like setBackground. The converted and cropped bitmap is discarded, and
	 * ImageView gets the original drawable.
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
        if (drawable != null) {
            Bitmap bb = BitmapUtils.drawableToBitmap(getContext(), drawable);
            if (bb != null) {
                if (Math.abs(bb.getWidth() - bb.getHeight()) <= 10) {
                    bb = BitmapUtils.cropBitmap(bb, bb.getWidth(), bb.getWidth() / 2);
                }
                int bitmapWidth = bb.getWidth();
                int bitmapHeight = bb.getHeight();

                float absoluteWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f,
                        this.getResources().getDisplayMetrics());
                int viewWidth = (int) (DeviceInfo.getScreenWidth(this.getContext()) - absoluteWidth);
                int viewHeight = viewWidth * bitmapHeight / bitmapWidth;
                this.setMinimumWidth(viewWidth);
                this.setMinimumHeight(viewHeight);
            }
        }
        super.setImageDrawable(drawable);
	}
}
