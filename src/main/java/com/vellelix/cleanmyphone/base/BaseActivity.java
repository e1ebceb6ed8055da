/*
 * Base class for the app's plain activities: onCreate stores the subclass's simple class name in
 * the shared static currentPageName, keeps this as both context and activity, and removes the
 * title bar. onResume and onPause bracket page reporting to Umeng, Facebook app events and the
 * Google Analytics tracker, all keyed by that simple name. The setContentView(int) override
 * inflates the layout, adjusts status-bar insets by API level and then calls the subclass's
 * initViews, so subclass views are looked up only after inflation.
 */
package com.vellelix.cleanmyphone.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.application.MyApplication;
import com.vellelix.cleanmyphone.utils.AccelerationPopupWindow;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity {

	/**
	 * Static, so every BaseActivity subclass shares it; it holds the name of the most recently
	 * created activity, not necessarily the one on screen, and stays empty until the first
	 * onCreate.
	 */
	public static String currentPageName = "";

	protected Context context;
	protected Activity activity;

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentPageName = this.getClass().getSimpleName();
		context = this;
		activity = this;
		// A window feature can only be requested before content is added, so subclasses must call
		// super.onCreate before their own setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the popup singleton has a dismissal pending, the ll_super_clean panel is hidden if
		// this layout has one; layouts without that id give null and are skipped.
		if (AccelerationPopupWindow.getInstance().dismissPending) {
			LinearLayout superPop = findViewById(R.id.ll_super_clean);
			if (superPop != null) {
				superPop.setVisibility(View.GONE);
			}
		}
		// Paired with onPageEnd in onPause under the same simple name, so each visible period is
		// reported as one page view.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
		AppEventsLogger.activateApp(this);

		MyApplication application = MyApplication.getInstance();
		Tracker mTracker = application.getTracker();

		// The screen name is set on the shared tracker before sending, so the screen-view hit
		// carries this activity's name.
		mTracker.setScreenName(this.getClass().getSimpleName());
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		//成功构造沉浸式框架
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) {
			// API 19–20 only: the translucent status flag lets content draw under the status bar,
			// and the views below are then padded for it by fitsSystemWindows.
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			View rootLayout = findViewById(R.id.root_layout);
			if(rootLayout!=null){
				rootLayout.setFitsSystemWindows(true);
			}
			View contentFrame=findViewById(R.id.content_frame);
			if(contentFrame!=null){
				contentFrame.setFitsSystemWindows(true);
			}
			View leftRoot=findViewById(R.id.ll_left_root);
			if(leftRoot!=null){
				leftRoot.setFitsSystemWindows(true);
			}
		}
		// From Lollipop on, no translucent flag is set here; only the optional root, content frame
		// and left root views are marked to fit system windows.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			View rootLayout = findViewById(R.id.root_layout);
			if(rootLayout!=null){
				rootLayout.setFitsSystemWindows(true);
			}
			View contentFrame=findViewById(R.id.content_frame);
			if(contentFrame!=null){
				contentFrame.setFitsSystemWindows(true);
			}
			View leftRoot=findViewById(R.id.ll_left_root);
			if(leftRoot!=null){
				leftRoot.setFitsSystemWindows(true);
			}
		}
		initViews();
	}

	/**
	 * Called only from setContentView(int), so a subclass using another setContentView overload
	 * does not get it run.
	 */
	public abstract void initViews();

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

}
