/*
 * Sets the view's minimum size from the aspect ratio of its image or background. The target width
 * is the screen width minus a 60dp margin, and the height is that width scaled by the image's
 * height-to-width ratio. Each setter turns its input into a Bitmap and, for near-square images,
 * calls cropBitmap. It then records the size with setMinimumWidth and setMinimumHeight and
 * delegates to ImageView. Only setImageBitmap also swaps in the scaleBitmapTo result; the drawable
 * setters keep the caller's drawable and use the bitmap only for measuring.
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

public class AdjustImageView extends ImageView {

    public AdjustImageView(Context context) {
        super(context);
    }

    public AdjustImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The background is rendered to a bitmap only to read its dimensions. A null background, or a
     * null result from drawableToBitmap, skips sizing and still reaches ImageView.
     */
    @Override
    public void setBackground(Drawable background) {
        if (background != null) {
            Bitmap bb = BitmapUtils.drawableToBitmap(getContext(), background);
            if (bb != null) {
                // Sides that differ by at most 10 pixels count as square, and cropBitmap gets the
                // full width and half of it. For example, 500x505 (difference 5) qualifies, but
                // 500x520 does not. The ratio below is read from whatever cropBitmap returns.
                if (Math.abs(bb.getWidth() - bb.getHeight()) <= 10) {
                    bb = BitmapUtils.cropBitmap(bb, bb.getWidth(), bb.getWidth() / 2);
                }
                int bitmapWidth = bb.getWidth();
                int bitmapHeight = bb.getHeight();
                // COMPLEX_UNIT_DIP multiplies 60 by the display density. At density 2.625 the
                // margin is 157.5px, and a 1080-wide screen gives 922.5, which the int cast
                // truncates to 922.
                float absoluteWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f,
                        this.getResources().getDisplayMetrics());
                int viewWidth = (int) (DeviceInfo.getScreenWidth(this.getContext()) - absoluteWidth);
                // Integer math keeps the ratio with truncation: viewWidth 922 and an 800x400
                // bitmap give 922*400/800 = 461.
                int viewHeight = viewWidth * bitmapHeight / bitmapWidth;
				this.setMinimumWidth(viewWidth);
				this.setMinimumHeight(viewHeight);
            }
        }
        // Reached on every path, so a null background still goes to View.setBackground, which
        // removes any existing background.
        super.setBackground(background);
    }

	/**
	 * Unlike the drawable setters, this hands ImageView the cropped and scaled bitmap rather than
	 * the caller's, so the pixels shown match the minimum size recorded. A null bitmap goes
	 * straight through.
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
            // The computed size is logged first and then fed to scaleBitmapTo, whose result
            // replaces bm.
            bm = BitmapUtils.scaleBitmapTo(bm, viewWidth, viewHeight);
            this.setMinimumWidth(viewWidth);
            this.setMinimumHeight(viewHeight);
        }
		super.setImageBitmap(bm);
	}
	
	/**
	 * Same measurement as setBackground. The crop only affects the ratio used for the minimum
	 * size, because ImageView receives the original drawable.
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
