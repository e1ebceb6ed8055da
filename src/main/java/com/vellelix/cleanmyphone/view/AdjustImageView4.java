/*
 * Sets the view's minimum width to the screen width less a 22dp margin, and its minimum height to
 * that width times the image's height-to-width ratio. All three setters render their input to a
 * Bitmap and call cropBitmap when the sides are within 10 pixels. They then compute the size and
 * record it before delegating to ImageView. setImageBitmap also displays the scaleBitmapTo result
 * instead of the argument, while the drawable setters keep the caller's drawable.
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

public class AdjustImageView4 extends ImageView {

    public AdjustImageView4(Context context) {
        super(context);
    }

    public AdjustImageView4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustImageView4(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The background is measured through a temporary bitmap. A null background or null conversion
     * skips sizing but still reaches ImageView.
     */
    @Override
    public void setBackground(Drawable background) {
        if (background != null) {
            Bitmap bb = BitmapUtils.drawableToBitmap(getContext(), background);
            if (bb != null) {
                // For example, 720x725 is near-square (difference 5) and goes to cropBitmap(bb,
                // 720, 360), whereas 720x740 does not.
                if (Math.abs(bb.getWidth() - bb.getHeight()) <= 10) {
                    bb = BitmapUtils.cropBitmap(bb, bb.getWidth(), bb.getWidth() / 2);
                }
                int bitmapWidth = bb.getWidth();
                int bitmapHeight = bb.getHeight();
                // 22dp times a density of 3.0 is 66px, so a 1080-wide screen gives viewWidth 1014
                // after the int cast.
                float absoluteWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22f,
                        this.getResources().getDisplayMetrics());
                int viewWidth = (int) (DeviceInfo.getScreenWidth(this.getContext()) - absoluteWidth);
                // With viewWidth 1014, an 800x400 bitmap yields 1014*400/800 = 507. Integer
                // division truncates any remainder.
                int viewHeight = viewWidth * bitmapHeight / bitmapWidth;
				this.setMinimumWidth(viewWidth);
				this.setMinimumHeight(viewHeight);
            }
        }
        // Every path ends here, so a null background is still passed on to View.setBackground.
        super.setBackground(background);
    }

	/**
	 * ImageView receives the cropped and scaled bitmap rather than bm as given, so the displayed
	 * size matches the recorded minimum. Null skips straight to the super call.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
        if (bm != null) {
            if (Math.abs(bm.getWidth() - bm.getHeight()) <= 10) {
                bm = BitmapUtils.cropBitmap(bm, bm.getWidth(), bm.getWidth() / 2);
            }
            int bitmapWidth = bm.getWidth();
            int bitmapHeight = bm.getHeight();

			float absoluteWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22f,
					this.getResources().getDisplayMetrics());
			int viewWidth = (int) (DeviceInfo.getScreenWidth(this.getContext()) - absoluteWidth);
			int viewHeight = viewWidth * bitmapHeight / bitmapWidth;
            DebugLog.logDebug("debug", "viewWidth: " + viewWidth);
            DebugLog.logDebug("debug", "viewHeight: " + viewHeight);
            // The logged viewWidth and viewHeight are passed to scaleBitmapTo, and its result
            // replaces bm.
            bm = BitmapUtils.scaleBitmapTo(bm, viewWidth, viewHeight);
            this.setMinimumWidth(viewWidth);
            this.setMinimumHeight(viewHeight);
        }
		super.setImageBitmap(bm);
	}
	
	/**
	 * Uses the same 22dp calculation as setBackground. Only the original drawable, not the cropped
	 * bitmap, is handed to ImageView.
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

                float absoluteWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22f,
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
