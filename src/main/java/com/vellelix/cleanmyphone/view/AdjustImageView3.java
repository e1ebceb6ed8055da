/*
 * Gives the view a minimum width of the screen width less 20dp, converted by DensityUtils.dpToPx,
 * and a height scaled by the image's height-to-width ratio. Each setter converts its input to a
 * Bitmap and calls cropBitmap when the sides differ by 10 pixels or less before measuring.
 * setImageBitmap also replaces the image with the scaleBitmapTo result. setImageDrawable, unlike
 * the other two setters, passes the drawable to ImageView before setting the minimum size.
 */
package com.vellelix.cleanmyphone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vellelix.cleanmyphone.utils.BitmapUtils;
import com.vellelix.cleanmyphone.utils.DebugLog;
import com.vellelix.cleanmyphone.utils.DensityUtils;
import com.vellelix.cleanmyphone.utils.DeviceInfo;

public class AdjustImageView3 extends ImageView {

    public AdjustImageView3(Context context) {
        super(context);
    }

    public AdjustImageView3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustImageView3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	/**
	 * Only the bitmap's dimensions matter here. Null input or a null conversion leaves the minimum
	 * size unchanged, and the background is still set afterwards.
	 */
	@Override
    public void setBackground(Drawable background) {
        if (background != null) {
            Bitmap bb = BitmapUtils.drawableToBitmap(getContext(), background);
            if (bb != null) {
                // A 400x409 image (difference 9) is sent to cropBitmap(bb, 400, 200). A 400x420
                // image keeps its own ratio.
                if (Math.abs(bb.getWidth() - bb.getHeight()) <= 10) {
                    bb = BitmapUtils.cropBitmap(bb, bb.getWidth(), bb.getWidth() / 2);
                }
                int bitmapWidth = bb.getWidth();
                int bitmapHeight = bb.getHeight();

                // If dpToPx returns 60 for 20dp and the screen width is 1080, viewWidth is 1020.
                int viewWidth = DeviceInfo.getScreenWidth(this.getContext()) - DensityUtils.dpToPx(getContext(), 20);
                // With viewWidth 1020, an 800x400 bitmap gives 1020*400/800 = 510, truncated by
                // integer division.
                int viewHeight = (viewWidth * bitmapHeight / bitmapWidth);

				this.setMinimumWidth(viewWidth);
				this.setMinimumHeight(viewHeight);
            }
        }
        super.setBackground(background);
    }

	/**
	 * The cropped and scaled bitmap, not the argument, is what ImageView displays. A null bitmap
	 * is forwarded without sizing.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
        if (bm != null) {
            if (Math.abs(bm.getWidth() - bm.getHeight()) <= 10) {
                bm = BitmapUtils.cropBitmap(bm, bm.getWidth(), bm.getWidth() / 2);
            }
            int bitmapWidth = bm.getWidth();
            int bitmapHeight = bm.getHeight();

            int viewWidth = DeviceInfo.getScreenWidth(this.getContext()) - DensityUtils.dpToPx(getContext(), 20);
            int viewHeight = (viewWidth * bitmapHeight / bitmapWidth);
            DebugLog.logDebug("debug", "viewWidth: " + viewWidth);
            DebugLog.logDebug("debug", "viewHeight: " + viewHeight);
            // The result of scaleBitmapTo at the computed size replaces bm, so the displayed
            // bitmap and the minimum size use the same numbers.
            bm = BitmapUtils.scaleBitmapTo(bm, viewWidth, viewHeight);
            this.setMinimumWidth(viewWidth);
            this.setMinimumHeight(viewHeight);
        }
		super.setImageBitmap(bm);
	}
	
	/**
	 * Here the drawable is installed first and the minimum size is computed afterwards. The
	 * cropped bitmap serves only for measuring; the original drawable stays in the view.
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable != null) {
            Bitmap bb = BitmapUtils.drawableToBitmap(getContext(), drawable);
            if (bb != null) {
                if (Math.abs(bb.getWidth() - bb.getHeight()) <= 10) {
                    bb = BitmapUtils.cropBitmap(bb, bb.getWidth(), bb.getWidth() / 2);
                }
                int bitmapWidth = bb.getWidth();
                int bitmapHeight = bb.getHeight();

                int viewWidth = DeviceInfo.getScreenWidth(this.getContext()) - DensityUtils.dpToPx(getContext(), 20);
                int viewHeight = (viewWidth * bitmapHeight / bitmapWidth);

                this.setMinimumWidth(viewWidth);
                this.setMinimumHeight(viewHeight);
            }
        }
	}
}
