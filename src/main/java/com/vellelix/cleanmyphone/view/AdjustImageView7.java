/*
 * Sets a fixed minimum width of 300dp, converted by DensityUtils.dpToPx, and a minimum height that
 * preserves the image's height-to-width ratio. Each setter converts its input to a Bitmap and
 * calls cropBitmap on images whose sides differ by 10 pixels or less. It then records the size and
 * delegates to ImageView. Only setImageBitmap replaces what is shown, using the scaleBitmapTo
 * result; the drawable setters show the caller's drawable.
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

public class AdjustImageView7 extends ImageView {

    public AdjustImageView7(Context context) {
        super(context);
    }

    public AdjustImageView7(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustImageView7(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	/**
	 * Conversion to a bitmap serves only to read the dimensions. Null input or a null result skips
	 * sizing but not the super call.
	 */
	@Override
    public void setBackground(Drawable background) {
        if (background != null) {
            Bitmap bb = BitmapUtils.drawableToBitmap(getContext(), background);
            if (bb != null) {
                // 450x456 counts as square (difference 6) and goes to cropBitmap(bb, 450, 225).
                // 450x470 does not.
                if (Math.abs(bb.getWidth() - bb.getHeight()) <= 10) {
                    bb = BitmapUtils.cropBitmap(bb, bb.getWidth(), bb.getWidth() / 2);
                }
                int bitmapWidth = bb.getWidth();
                int bitmapHeight = bb.getHeight();

                // If dpToPx returns 900 for 300dp, that is the width on every screen, regardless
                // of how wide the screen is.
                int viewWidth = DensityUtils.dpToPx(getContext(), 300);
                // With viewWidth 900, a 600x450 bitmap gives 900*450/600 = 675. Integer division
                // drops any fraction.
                int viewHeight = (viewWidth * bitmapHeight / bitmapWidth);

				this.setMinimumWidth(viewWidth);
				this.setMinimumHeight(viewHeight);
            }
        }
        // Called on every path, so null backgrounds are still applied by View.setBackground.
        super.setBackground(background);
    }

	/**
	 * ImageView receives the cropped and scaled bitmap rather than the argument. Null skips all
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

			int viewWidth = DensityUtils.dpToPx(getContext(), 300);
			int viewHeight = (viewWidth * bitmapHeight / bitmapWidth);
            DebugLog.logDebug("debug", "viewWidth: " + viewWidth);
            DebugLog.logDebug("debug", "viewHeight: " + viewHeight);
            // The result of scaleBitmapTo at the logged size becomes the displayed bitmap.
            bm = BitmapUtils.scaleBitmapTo(bm, viewWidth, viewHeight);
            this.setMinimumWidth(viewWidth);
            this.setMinimumHeight(viewHeight);
        }
		super.setImageBitmap(bm);
	}

	/**
	 * Same sizing as setBackground. The crop affects only the measured ratio, because the original
	 * drawable is what is displayed.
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

                int viewWidth = DensityUtils.dpToPx(getContext(), 300);
                int viewHeight = (viewWidth * bitmapHeight / bitmapWidth);

				this.setMinimumWidth(viewWidth);
				this.setMinimumHeight(viewHeight);
            }
        }
        super.setImageDrawable(drawable);
	}
}
