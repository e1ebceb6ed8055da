/*
 * Gives the view a fixed minimum width of 108dp, converted by DensityUtils.dpToPx, and a minimum
 * height that keeps the image's aspect ratio. The screen width plays no part. Each setter converts
 * its argument to a Bitmap and calls cropBitmap on near-square images. It then records the size
 * and delegates to ImageView. setImageBitmap alone replaces the image with the scaleBitmapTo
 * result.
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

public class AdjustImageView5Small extends ImageView {

    public AdjustImageView5Small(Context context) {
        super(context);
    }

    public AdjustImageView5Small(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustImageView5Small(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	/**
	 * The drawable is turned into a bitmap solely to read its dimensions. Null input or a null
	 * conversion leaves the minimum size alone.
	 */
	@Override
    public void setBackground(Drawable background) {
        if (background != null) {
            Bitmap bb = BitmapUtils.drawableToBitmap(getContext(), background);
            if (bb != null) {
                // A 200x207 image (difference 7) is passed to cropBitmap(bb, 200, 100). A 200x215
                // image is measured as it is.
                if (Math.abs(bb.getWidth() - bb.getHeight()) <= 10) {
                    bb = BitmapUtils.cropBitmap(bb, bb.getWidth(), bb.getWidth() / 2);
                }
                int bitmapWidth = bb.getWidth();
                int bitmapHeight = bb.getHeight();

                // The width is the same on every screen; for example, dpToPx could give 324 at
                // density 3.0.
                int viewWidth = DensityUtils.dpToPx(getContext(), 108);
                // If viewWidth is 324, a 300x200 bitmap gives 324*200/300 = 216. The height
                // truncates under integer division.
                int viewHeight = (viewWidth * bitmapHeight / bitmapWidth);

				this.setMinimumWidth(viewWidth);
				this.setMinimumHeight(viewHeight);
            }
        }
        // Reached even when sizing was skipped, so null backgrounds are still applied.
        super.setBackground(background);
    }

	/**
	 * Here ImageView displays the cropped and scaled bitmap, not the argument. Null bypasses
	 * sizing.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
        if (bm != null) {
            if (Math.abs(bm.getWidth() - bm.getHeight()) <= 10) {
                bm = BitmapUtils.cropBitmap(bm, bm.getWidth(), bm.getWidth() / 2);
            }
            int bitmapWidth = bm.getWidth();
            int bitmapHeight = bm.getHeight();

			int viewWidth = DensityUtils.dpToPx(getContext(), 108);
			int viewHeight = (viewWidth * bitmapHeight / bitmapWidth);
            DebugLog.logDebug("debug", "viewWidth: " + viewWidth);
            DebugLog.logDebug("debug", "viewHeight: " + viewHeight);
            // The result of scaleBitmapTo at 108dp by the derived height replaces bm before it is
            // shown.
            bm = BitmapUtils.scaleBitmapTo(bm, viewWidth, viewHeight);
            this.setMinimumWidth(viewWidth);
            this.setMinimumHeight(viewHeight);
        }
		super.setImageBitmap(bm);
	}

	/**
	 * Measures as setBackground does. The cropped bitmap is discarded, and ImageView receives the
	 * caller's drawable.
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

                int viewWidth = DensityUtils.dpToPx(getContext(), 108);
                int viewHeight = (viewWidth * bitmapHeight / bitmapWidth);

				this.setMinimumWidth(viewWidth);
				this.setMinimumHeight(viewHeight);
            }
        }
        super.setImageDrawable(drawable);
	}
}
