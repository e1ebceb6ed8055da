/*
 * Shows a list of QuickActionItem rows in a BasePopup positioned next to its anchor. Items
 * collected by addItem are rebuilt into row views inside the tracks container on every showMenu.
 * The inflated root is then measured to pick the popup's side, its horizontal position and, when
 * the rows don't fit, a clipped scroller height. applyAnimation finally chooses the enter and exit
 * styles from animationType and the chosen side.
 */
package com.vellelix.cleanmyphone.popup;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellelix.cleanmyphone.R;

import java.util.ArrayList;

public class QuickActionPopup extends BasePopup{
	private final View rootView;
	private ViewGroup tracks;
	private int animationType;

	/**
	 * Values for animationType. Any other value makes applyAnimation set no style, leaving
	 * whatever style the window already had.
	 */
	protected static final int ANIM_LEFT = 1;
	protected static final int ANIM_RIGHT = 2;
	protected static final int ANIM_CENTER = 3;
	protected static final int ANIM_REFLECT = 4;
	protected static final int ANIM_AUTO = 5;

	private final LayoutInflater inflater;
	private final Context context;
	private ArrayList<QuickActionItem> items = new ArrayList<QuickActionItem>();
	private ScrollView scroller;
	
	public QuickActionPopup(View anchor) {
		super(anchor);

		context = anchor.getContext();

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = (ViewGroup) inflater.inflate(R.layout.quickaction2_popup, null);

		setContentView(rootView);
		tracks = rootView.findViewById(R.id.quickaction2_tracks);
		scroller = rootView.findViewById(R.id.quickaction2_scroller);
		animationType = ANIM_AUTO;
	}

	/**
	 * A null icon hides the image view, a null title leaves the layout's text as inflated, and a
	 * null listener leaves the row without a click handler. The listener is attached as given, so
	 * tapping a row does not by itself dismiss the popup.
	 */
	private View createItemView(final String title, final Drawable icon, View.OnClickListener listener) {
		LinearLayout container = (LinearLayout) inflater.inflate(
				R.layout.quickaction2_item, null);
		ImageView img = container.findViewById(R.id.quickaction2_icon);
		TextView text = container.findViewById(R.id.quickaction2_title);

		if (null != icon) {
			img.setImageDrawable(icon);
		} else {
			img.setVisibility(View.GONE);
		}
		
		if (null != title) {
			text.setText(title);
		}
		
		if (null != listener) {
			container.setOnClickListener(listener);
		}
		
		return container;
	}

	/**
	 * makeUp selects the PopUp styles, which are used when the menu opens above the anchor.
	 * ANIM_AUTO splits the screen into quarters by popupLeft: on a 1080-pixel screen, up to 270
	 * picks Left, 271 to 809 picks Center, and 810 or more picks Right.
	 */
	private void applyAnimation(int screenWidth, int popupLeft, boolean makeUp) {
		switch (animationType) {
		case ANIM_LEFT:
			popupWindow.setAnimationStyle(makeUp ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
			break;

		case ANIM_RIGHT:
			popupWindow.setAnimationStyle(makeUp ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
			break;

		case ANIM_CENTER:
			popupWindow.setAnimationStyle(makeUp ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
			break;

		case ANIM_REFLECT:
			popupWindow.setAnimationStyle(makeUp ? R.style.Animations_PopUpMenu_Reflect : R.style.Animations_PopDownMenu_Reflect);
			break;

		case ANIM_AUTO:
			if (popupLeft <= screenWidth/4) {
				popupWindow.setAnimationStyle(makeUp ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
			} else if (popupLeft > screenWidth / 4 && popupLeft < screenWidth / 4 * 3) {
				popupWindow.setAnimationStyle(makeUp ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
			} else {
				popupWindow.setAnimationStyle(makeUp ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
			}
			break;
		}
	}

	/**
	 * Clears and rebuilds the rows each time, so items added after a show appear at the next
	 * showMenu.
	 */
	private void addItemViews() {
		tracks.removeAllViews();
		int i = 0;
		for (i = 0; i < items.size(); ++i) {
			View view = this.createItemView(items.get(i).getTitle(), items.get(i).getIcon(), items.get(i).getListener());
			tracks.addView(view);
		}
	}

	public void addItem(QuickActionItem quickActionItem) {
		items.add(quickActionItem);
	}

	public void setAnimationType(int animationType) {
		this.animationType = animationType;
	}
	
	public void showMenu() {
		// Dismissing first lets a repeated call reposition the window with the current items.
		if (isShowing()) {
			dismiss();
		}
		preparePopup();
		
		// anchor坐标
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);

		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());

		this.addItemViews();

		this.rootView.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this.rootView.measure(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		// Measured after the rows are added, so the size includes them.
		int rootHeight = this.rootView.getMeasuredHeight();
		int rootWidth = this.rootView.getMeasuredWidth();

		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();

		int xPos;
		// 如果underAnchor视图长度超出屏幕宽度...
		if (anchorRect.left + rootWidth > screenWidth) {
			// Shifts left so the popup's right edge meets the anchor's right edge. Example: screen
			// 1080, anchor left 900 and width 100, popup width 300 gives 900 - 200 = 700, so the
			// popup ends at 1000.
			xPos = anchorRect.left - (rootWidth - anchor.getWidth());
		} else {
			// An anchor wider than the popup centers the popup under it; otherwise the left edges
			// line up.
			if (anchor.getWidth() > rootWidth) {
				xPos = anchorRect.centerX() - (rootWidth / 2);
			} else {
				xPos = anchorRect.left;
			}
		}

		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;

		// Opens above only when there is strictly more space above than below; a tie opens below.
		boolean onTop = dyTop > dyBottom;
		int yPos;
		if (onTop) {
			// 菜单视图高于anchor视图...
			this.scroller.setBackgroundResource(R.drawable.shape_quickaction_bg);
			// When the popup is too tall for the space above, it is pinned 15 pixels from the
			// screen top. The scroller is clipped to the space above minus the anchor height, e.g.
			// 600 - 80 = 520.
			if (rootHeight > dyTop) {
				yPos = 15;
				LayoutParams l = scroller.getLayoutParams();
				l.height = dyTop - anchor.getHeight();
			} else {
				yPos = anchorRect.top - rootHeight;
			}
		} else {
			// 正常
			yPos = anchorRect.bottom;
			this.scroller.setBackgroundResource(R.drawable.shape_quickaction_bg);
			// When the popup is too tall for the space below, the scroller height is clipped to
			// that space.
			if (rootHeight > dyBottom) {
				LayoutParams l = this.scroller.getLayoutParams();
				l.height = dyBottom;
			}
		}

		// The anchor's center, not the popup's left edge, drives the ANIM_AUTO choice, and onTop
		// selects the PopUp styles.
		applyAnimation(screenWidth, anchorRect.centerX(), onTop);
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}
}
