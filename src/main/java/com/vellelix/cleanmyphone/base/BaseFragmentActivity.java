/*
 * Base class for the app's fragment-hosting activities, matching the plain activity base without
 * its popup-panel check. onCreate records the subclass's simple name in this class's own static
 * currentPageName, keeps this as context and activity, and removes the title bar. onResume and
 * onPause pair the Umeng, Facebook and Google Analytics screen reporting, and setContentView(int)
 * inflates the layout, adjusts insets by API level and then calls initViews.
 */
package com.vellelix.cleanmyphone.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.application.MyApplication;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragmentActivity extends FragmentActivity {

	/**
	 * Separate from the static of the same name in BaseActivity; it is written only by fragment
	 * activities, so the two can hold different names.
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
		// Must run before any content is set, which is why subclasses have to call super.onCreate
		// before setContentView.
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
		// onPageStart here and onPageEnd in onPause use the same simple class name, so the two
		// calls form one page session.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
		AppEventsLogger.activateApp(this);
		MyApplication application = MyApplication.getInstance();
		Tracker mTracker = application.getTracker();
		mTracker.setScreenName(this.getClass().getSimpleName());
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		//成功构造沉浸式框架
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) {
			// Only on API 19–20 is the status bar made translucent; the optional views found below
			// then get system-window padding.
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
		// On Lollipop and later only the fitsSystemWindows marking is applied; any of the three
		// ids missing from the layout is skipped.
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
		// Runs after inflation and inset setup, so subclasses can find their views here.
		initViews();
	}

	public abstract void initViews();

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}
}
