/*
 * Base for the app's dialogs. It builds a full-window frame holding a clickable backdrop and a
 * content container whose body comes from the subclass's createContentView. Everything is built
 * inside the constructor through setupWindow and then buildLayout. Because of that, subclass view
 * fields are already set when the subclass constructor body runs, but the subclass's own
 * constructor-set fields are not yet set during createContentView. show and dismiss are guarded by
 * the idle flag and play grow and shrink animations. The real Dialog.dismiss and the onDismissed
 * hook run only when the shrink animation ends, and onShown runs when the grow animation ends.
 */
package com.vellelix.cleanmyphone.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;

import com.vellelix.cleanmyphone.R;

public class BaseDialog extends Dialog {

	/**
	 * Assigned before setupWindow in every constructor, so createContentView and buildLayout can
	 * use it for inflating views and loading animations.
	 */
	protected Context context;

	/**
	 * Full-width frame child that holds the subclass content. It is positioned by gravity, width
	 * and height, and starts INVISIBLE until show.
	 */
	private LinearLayout contentContainer;
	/**
	 * Full-window view behind the content. It is tinted per transparentBackground and
	 * backgroundRes, and a tap on it dismisses the dialog when cancelOnTouchOutside is true.
	 */
	private View backdrop;

	// true while the dialog is not shown
	private boolean idle = true;
	/**
	 * Read at tap time, so changing it after construction takes effect. BatterySaverPromptDialog
	 * switches it on in onShown.
	 */
	private boolean cancelOnTouchOutside = true;
	/**
	 * Gravity of the content inside the full-window frame. The window's own gravity is always set
	 * to BOTTOM. Like width and height, this value is read only in buildLayout during
	 * construction.
	 */
	private int gravity = Gravity.BOTTOM;
	private int width = LayoutParams.MATCH_PARENT;
	private int height = LayoutParams.WRAP_CONTENT;

	private final int orientation = LinearLayout.VERTICAL;
	private final int defaultMargin = 0;

	/**
	 * 0 selects the grow and shrink from bottom animations; any other value, such as the 1 passed
	 * by the centred subclasses, selects the middle ones.
	 */
	private int animationStyle = 0;
	private boolean transparentBackground;
	/**
	 * When non-zero, this replaces the colour chosen by transparentBackground. For example, false
	 * with R.color.translucent gives translucent, and true with R.color.translucent also gives
	 * translucent.
	 */
	private int backgroundRes = 0;

	/**
	 * Uses the field defaults: bottom gravity, full width, wrap height and bottom animations.
	 */
	public BaseDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow()
				.setBackgroundDrawableResource(android.R.color.transparent);
		setupWindow();
	}

	/**
	 * The window gravity is still forced to BOTTOM. The gravity argument only positions the
	 * content container.
	 */
	public BaseDialog(Context context, int theme, int gravity, int width,
			int height, int animationStyle) {
		super(context, theme);
		this.context = context;
		this.gravity = gravity;
		this.width = width;
		this.height = height;
		this.animationStyle = animationStyle;

		getWindow().setGravity(Gravity.BOTTOM);
		getWindow()
				.setBackgroundDrawableResource(android.R.color.transparent);
		setupWindow();
	}

	/**
	 * The fullest form, used by the centred dialogs. Fields are assigned before setupWindow
	 * because buildLayout reads them.
	 */
	public BaseDialog(Context context, int theme, int gravity, int width,
			int height, int animationStyle, boolean transparentBackground,
			int backgroundRes) {
		super(context, theme);
		this.context = context;
		this.gravity = gravity;
		this.width = width;
		this.height = height;
		this.animationStyle = animationStyle;
		this.transparentBackground = transparentBackground;
		this.backgroundRes = backgroundRes;

		getWindow().setGravity(Gravity.BOTTOM);
		getWindow()
				.setBackgroundDrawableResource(android.R.color.transparent);
		setupWindow();
	}

	/**
	 * Keeps bottom gravity and the default size. Only the backdrop tint changes.
	 */
	public BaseDialog(Context context, int theme, boolean transparentBackground) {
		super(context, theme);
		this.context = context;
		this.transparentBackground = transparentBackground;

		getWindow().setGravity(Gravity.BOTTOM);
		getWindow()
				.setBackgroundDrawableResource(android.R.color.transparent);
		setupWindow();
	}

	/**
	 * Like the boolean form, plus a backdrop resource that overrides the tint when it is non-zero.
	 */
	public BaseDialog(Context context, int theme, boolean transparentBackground,
			int backgroundRes) {
		super(context, theme);
		this.context = context;
		this.transparentBackground = transparentBackground;
		this.backgroundRes = backgroundRes;

		getWindow().setGravity(Gravity.BOTTOM);
		getWindow()
				.setBackgroundDrawableResource(android.R.color.transparent);
		setupWindow();
	}

	/**
	 * Also sets the content gravity, which buildLayout applies to the content container.
	 */
	public BaseDialog(Context context, int theme, boolean transparentBackground,
			int backgroundRes, int gravity) {
		super(context, theme);
		this.context = context;
		this.transparentBackground = transparentBackground;
		this.backgroundRes = backgroundRes;
		this.gravity = gravity;

		getWindow().setGravity(Gravity.BOTTOM);
		getWindow()
				.setBackgroundDrawableResource(android.R.color.transparent);
		setupWindow();
	}

	/**
	 * Hides the soft keyboard first when the context is an Activity with a focused view, then
	 * installs the built layout as the window content.
	 */
	private void setupWindow() {
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (inputMethodManager.isActive() && (context instanceof Activity)) {
			View focusedView = ((Activity) context).getCurrentFocus();
			if (focusedView != null) {
				inputMethodManager.hideSoftInputFromWindow(
						focusedView.getWindowToken(), 0);
			}
		}
		getWindow().setContentView(buildLayout());

		// On Lollipop and later, the window draws its own system bar background. The status bar
		// colour follows transparentBackground, and the root frame is told to fit system windows.
		// Centred subclasses undo both steps in their constructors.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			if (transparentBackground) {
				window.setStatusBarColor(context.getResources().getColor(R.color.transparent));
			} else {
				window.setStatusBarColor(context.getResources().getColor(R.color.translucent));
			}
			// Finds the frame built by buildLayout through the id given to it there. A null result
			// is tolerated.
			View v = findViewById(R.id.root_layout);
			if (v != null) {
				v.setFitsSystemWindows(true);
			}
		}
	}

	/**
	 * Stacks the backdrop and the content container in one full-window FrameLayout. Both start
	 * INVISIBLE, so nothing shows before show() runs its animations.
	 */
	private View buildLayout() {
		FrameLayout backdropContainer = new FrameLayout(context);
		LayoutParams backdropContainerParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		backdropContainerParams.gravity = Gravity.BOTTOM;
		backdropContainer.setLayoutParams(backdropContainerParams);
		backdropContainer.setId(R.id.root_layout);

		backdrop = new View(context);
		backdrop.setLayoutParams(new WindowManager.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		if (transparentBackground) {
			backdrop.setBackgroundResource(R.color.transparent);
		} else {
			backdrop.setBackgroundResource(R.color.translucent);
		}

		if (backgroundRes != 0) {
			backdrop.setBackgroundResource(backgroundRes);
		}
		// Kept invisible until show, which makes it visible alongside its fade-in.
		backdrop.setVisibility(View.INVISIBLE);
		backdrop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelOnTouchOutside) {
					dismiss();
				}
			}
		});

		contentContainer = new LinearLayout(context);
		LayoutParams params = new FrameLayout.LayoutParams(width, height);
		params.gravity = gravity;
		contentContainer.setLayoutParams(params);
		contentContainer.setOrientation(orientation);
		// Setting even a null click listener makes the container clickable. Taps inside the
		// content are then consumed instead of reaching the backdrop and closing the dialog.
		contentContainer.setOnClickListener(null);
		contentContainer.setVisibility(View.INVISIBLE);

		// The subclass hook runs here, still inside the base constructor. A null result leaves the
		// container empty.
		View contentView = createContentView();
		if (null != contentView) {
			contentContainer.addView(contentView);
		}

		// The backdrop is added first so the content container draws above it.
		backdropContainer.addView(backdrop);
		backdropContainer.addView(contentContainer);

		return backdropContainer;
	}

	/**
	 * Override to supply the dialog body. The default null gives an empty container.
	 */
	protected View createContentView() {
		return null;
	}

	/**
	 * Read only by setupWindow and buildLayout during construction.
	 */
	public void setTransparentBackground(boolean transparentBackground) {
		this.transparentBackground = transparentBackground;
	}

	public BaseDialog setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
		this.cancelOnTouchOutside = cancelOnTouchOutside;
		return this;
	}

	protected void onDismissed() {
	}

	protected void onShown() {
	}

	/**
	 * Read only by buildLayout during construction.
	 */
	public void setContentGravity(int gravity) {
		this.gravity = gravity;
	}

	/**
	 * Starts the shrink and fade-out and hides both views right away. The real Dialog.dismiss, the
	 * idle reset and onDismissed wait for DismissAnimationListener. A call while not shown does
	 * nothing.
	 */
	@Override
	public void dismiss() {
		if (idle == true) {
			return;
		}

		Animation shrinkAnimation;
		if (animationStyle == 0) {
			shrinkAnimation = AnimationUtils.loadAnimation(context,
					R.anim.shrink_from_bottom);
		} else {
			shrinkAnimation = AnimationUtils.loadAnimation(context,
					R.anim.shrink_from_middle);
		}
		shrinkAnimation.setAnimationListener(new DismissAnimationListener());
		contentContainer.startAnimation(shrinkAnimation);
		backdrop.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.overflow_menu_fade_out));

		contentContainer.setVisibility(View.INVISIBLE);
		backdrop.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows the window, then plays the fade-in on the backdrop and the grow animation on the
	 * content. A call while already shown returns at once.
	 */
	@Override
	public void show() {
		if (idle == false) {
			return;
		}
		super.show();

		backdrop.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.overflow_menu_fade_in));
		Animation growFromBottomAnimation;
		if (animationStyle == 0) {
			growFromBottomAnimation = AnimationUtils.loadAnimation(context,
					R.anim.grow_from_bottom);
		} else {
			growFromBottomAnimation = AnimationUtils.loadAnimation(context,
					R.anim.grow_from_middle);
		}
		growFromBottomAnimation
				.setAnimationListener(new ShowAnimationListener());
		contentContainer.startAnimation(growFromBottomAnimation);

		contentContainer.setVisibility(View.VISIBLE);
		backdrop.setVisibility(View.VISIBLE);
		// Marks the dialog as shown, so a second show is ignored until the dismiss animation has
		// finished.
		idle = false;
	}

	// Really dismisses the dialog once the shrink animation has finished
	private class DismissAnimationListener implements AnimationListener {
		/**
		 * idle is reset before onDismissed, so a subclass or listener may call show() again from
		 * that hook.
		 */
		@Override
		public void onAnimationEnd(Animation animation) {
			BaseDialog.super.dismiss();
			idle = true;
			onDismissed();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Calls onShown once the grow animation ends. BatterySaverPromptDialog uses this to delay
	 * making itself cancelable.
	 */
	private class ShowAnimationListener implements AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			BaseDialog.this.onShown();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}
}
