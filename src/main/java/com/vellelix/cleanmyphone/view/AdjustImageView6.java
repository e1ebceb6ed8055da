/*
 * Makes the view's minimum width the full screen width and its minimum height that width scaled by
 * the image's height-to-width ratio. Each setter renders its input to a Bitmap and calls
 * cropBitmap when the sides are within 10 pixels. It computes the size, stores it with
 * setMinimumWidth and setMinimumHeight, and then calls ImageView. setImageBitmap also shows the
 * scaleBitmapTo result, while the drawable setters pass the caller's drawable unchanged.
 */
package com.vellelix.cleanmyphone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vellelix.cleanmyphone.utils.BitmapUtils;
import com.vellelix.cleanmyphone.utils.DebugLog;
import com.vellelix.cleanmyphone.utils.DeviceInfo;

public class AdjustImageView6 extends ImageView {

    public AdjustImageView6(Context context) {
        super(context);
    }

    public AdjustImageView6(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustImageView6(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	/**
	 * The background is converted only for measurement. If it or the conversion is null, the
	 * minimum size is untouched and ImageView still gets the background.
	 */
	@Override
    public void setBackground(Drawable background) {
        if (background != null) {
            Bitmap bb = BitmapUtils.drawableToBitmap(getContext(), background);
            if (bb != null) {
                // An image such as 640x648 (difference 8) goes to cropBitmap(bb, 640, 320). An
                // image such as 640x660 keeps its ratio.
                if (Math.abs(bb.getWidth() - bb.getHeight()) <= 10) {
                    bb = BitmapUtils.cropBitmap(bb, bb.getWidth(), bb.getWidth() / 2);
                }
                int bitmapWidth = bb.getWidth();
                int bitmapHeight = bb.getHeight();

                // No margin is subtracted, so the width is whatever DeviceInfo.getScreenWidth
                // reports.
                int viewWidth = DeviceInfo.getScreenWidth(this.getContext());
                // On a 1080-wide screen, an 800x400 bitmap gives 1080*400/800 = 540. The result
                // truncates under integer division.
                int viewHeight = (viewWidth * bitmapHeight / bitmapWidth);

				this.setMinimumWidth(viewWidth);
				this.setMinimumHeight(viewHeight);
            }
        }
        // Runs on every path, so a null background still reaches View.setBackground.
        super.setBackground(background);
    }

	/**
	 * The cropped and scaled bitmap replaces the argument before ImageView sees it. A null bitmap
	 * is forwarded as is.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
        if (bm != null) {
            if (Math.abs(bm.getWidth() - bm.getHeight()) <= 10) {
                bm = BitmapUtils.cropBitmap(bm, bm.getWidth(), bm.getWidth() / 2);
            }
            int bitmapWidth = bm.getWidth();
            int bitmapHeight = bm.getHeight();

			int viewWidth = DeviceInfo.getScreenWidth(this.getContext());
			int viewHeight = (viewWidth * bitmapHeight / bitmapWidth);
            DebugLog.logDebug("debug", "viewWidth: " + viewWidth);
            DebugLog.logDebug("debug", "viewHeight: " + viewHeight);
            // scaleBitmapTo gets the full screen width and derived height, and its result is what
            // gets displayed.
            bm = BitmapUtils.scaleBitmapTo(bm, viewWidth, viewHeight);
            this.setMinimumWidth(viewWidth);
            this.setMinimumHeight(viewHeight);
        }
		super.setImageBitmap(bm);
	}
	
	/**
	 * Uses the same measurement as setBackground. The converted bitmap is only for sizing, and the
	 * original drawable is what ImageView keeps.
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

                int viewWidth = DeviceInfo.getScreenWidth(this.getContext());
                int viewHeight = (viewWidth * bitmapHeight / bitmapWidth);

				this.setMinimumWidth(viewWidth);
				this.setMinimumHeight(viewHeight);
            }
        }
        super.setImageDrawable(drawable);
	}
}
