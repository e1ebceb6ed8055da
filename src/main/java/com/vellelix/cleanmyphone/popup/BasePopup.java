/*
 * Wraps a PopupWindow bound to an anchor view. A subclass hooks in through onCreate, which runs at
 * the end of the constructor, and supplies content through setContentView or setContentLayout.
 * Each show method then calls preparePopup, which requires that content, sets the showing flag,
 * and applies the background, wrap-content size and touch settings before the window is shown. The
 * showing flag is cleared only by dismiss() and by the outside-touch interceptor.
 */
package com.vellelix.cleanmyphone.popup;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.vellelix.cleanmyphone.R;

public class BasePopup {
	protected final View anchor;
	protected final PopupWindow popupWindow;
	private View contentView;
	protected final WindowManager windowManager;
	private boolean showing;
	/**
	 * When this stays null, preparePopup installs an empty BitmapDrawable instead.
	 */
	private Drawable background = null;
	
	public BasePopup(View anchor) {
        this.anchor = anchor;
        this.popupWindow = new PopupWindow(anchor.getContext());
        // A tap outside dismisses the window without going through dismiss(), so the showing flag
        // is cleared here too.
        this.popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            		popupWindow.dismiss();
            		showing = false;
            		return true;
            	}
            	return false;
            }
        });
        windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
        // Runs before any subclass constructor body or field initializer, so subclass fields are
        // still unset inside an override.
        onCreate();
	}
	
	/**
	 * Inflates with a null parent, so the layout root's own layout parameters are not applied.
	 */
	public void setContentLayout(int layoutResID) {
		setContentView(((LayoutInflater) anchor.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(layoutResID, null));
	}
	
	public void showDropDown(int xoff, int yoff) {
    	preparePopup();
    	popupWindow.setAnimationStyle(R.style.Animations_PopDownMenu);
    	popupWindow.showAsDropDown(anchor, xoff, yoff);
    }
	
	public void setBackground(Drawable background) {
		this.background = background;
	}
	
	public void setContentView(View contentView) {
		this.contentView = contentView;
		popupWindow.setContentView(contentView);
	}
	
	public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        popupWindow.setOnDismissListener(onDismissListener);
    }
	
	public boolean isShowing() {
		return showing;
	}
	
	protected void onCreate() {
		
	}
	
	/**
	 * Centers the content horizontally on the screen and places it above the anchor, or below it
	 * when the content is taller than the anchor's distance from the screen top. Example: with
	 * anchor top 100 and content height 300, the top goes to anchor bottom plus yoff; with anchor
	 * top 500, it goes to 200 plus yoff.
	 */
	public void showCenteredWithOffset(int xoff, int yoff) {
        preparePopup();
        
        popupWindow.setAnimationStyle(R.style.Animations_PopUpMenu_Center);
        
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        
        Rect anchorRect = new Rect(location[0], location[1], location[0]
                + anchor.getWidth(), location[1] + anchor.getHeight());
        
        // The content is measured here, before it is shown, so its size is known for positioning.
        contentView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        contentView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        int rootWidth = contentView.getMeasuredWidth();
        int rootHeight = contentView.getMeasuredHeight();

        int xPos = ((windowManager.getDefaultDisplay().getWidth() - rootWidth) / 2) + xoff;
        int yPos = anchorRect.top - rootHeight + yoff;
        
        // display on bottom
        if (rootHeight > anchorRect.top) {
            yPos = anchorRect.bottom + yoff;
            popupWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Center);
        }

        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}
	
	protected void markShowing() {
		showing = true;
	}

    /**
     * Throws IllegalStateException when no content view was set. Marks the popup as showing before
     * the window is actually displayed, so callers are expected to go on and show it.
     */
    protected void preparePopup() {
		if (contentView == null) {
			throw new IllegalStateException(
					"setContentView was not called with a com.phoneclean.com.phoneclean1.com.vellelix.cleanmyphone.view to display.");
		}
		markShowing();
		if (background == null) {
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		} else {
			popupWindow.setBackgroundDrawable(background);
		}
		popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		// Outside touches are enabled so the interceptor set in the constructor receives
		// ACTION_OUTSIDE.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(contentView);
	}
    
    public void show() {
    	showDropDown(0, 0);
    }
    
    public void showCentered() {
    	showCenteredWithOffset(0,0);
    }

    /**
     * Resets the showing flag, as a tap outside does.
     */
    public void dismiss() {
    	popupWindow.dismiss();
    	showing = false;
    }
}
