/*
 * Shows a full-screen, swipeable overlay above the lock screen while charging, and manages the
 * system keyguard around it. init registers one BroadcastReceiver for power, screen-on,
 * user-present, alarm and the app's own keyguard actions, and it builds the page holders. The
 * receiver then calls showView, hideView, disableKeyguard or enableKeyguard, depending on the
 * remote lock-charging switch, the stored power state and the smart-lock setting. showView builds
 * a pager that opens on its center page, and selecting page 0 removes the overlay. The keyguard
 * methods share one held KeyguardLock under a static lock, and onDestroy unregisters the receiver,
 * so init must run before it.
 */
package com.vellelix.cleanmyphone.battery;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.activity.NotificationClickActivity;
import com.vellelix.cleanmyphone.activity.UnlockBoostActivity;
import com.vellelix.cleanmyphone.notify.NotificationHelper;
import com.vellelix.cleanmyphone.utils.AppConstants;
import com.vellelix.cleanmyphone.utils.AppSettings;
import com.vellelix.cleanmyphone.utils.CloudConfig;
import com.vellelix.cleanmyphone.utils.DebugLog;
import com.vellelix.cleanmyphone.utils.EventTracker;
import com.vellelix.cleanmyphone.utils.PreferenceUtils;

import java.util.ArrayList;

public class BatteryProtectorNew {

	private static final String TAG = "BatteryProtectorNew";

	private Context context;
	/**
	 * Pager root added to the window manager; null after hideView. showView and hideView both test
	 * it with isShown.
	 */
	private View overlayView; 
	private WindowManager windowManager = null;
	/**
	 * Makes init register receivers and build page holders only once; onDestroy clears it.
	 */
	private boolean initialized;
	private BatteryScreenView centerPageHolder;
	private WindowManager.LayoutParams layoutParams;
	/**
	 * The KeyguardLock currently disabling the keyguard, or null; it is read and written only
	 * inside synchronized(LOCK).
	 */
	private KeyguardManager.KeyguardLock keyguardLock;
	/**
	 * Static, so every instance of this class shares the same guard.
	 */
	private static final Object LOCK = new Object();

	private ViewPager pager; 
	/**
	 * Pages in pager order: index 0 is the dismiss page, index 1 the center page, and index 2
	 * exists only on API 18+. The adapter indexes straight into this list.
	 */
	private ArrayList<View> pageViews;
	private View leftView, centerView, rightView; 
	private BatteryNotificationScreen rightPageHolder;
	private BatteryScreenInflater screenInflater;

	public BatteryProtectorNew(Context c) {
		this.context = c;
	}

	/**
	 * When the remote lock-charging switch is on, screen-on and user-present act only if power is
	 * connected and smart lock is enabled. When it is off, the smart-lock setting alone decides.
	 */
	BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			DebugLog.logDebug(TAG, action);
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				if (CloudConfig.isLockChargingEnabled(context)) {
					if(AppSettings.isPowerConnected(context) && AppSettings.isSmartLockEnable(context)){
						showView();
						cancelLowBatteryNotify(BatteryProtectorNew.this.context);
						
					}
				}else {
					if (AppSettings.isSmartLockEnable(context)) {
						showView();
						cancelLowBatteryNotify(BatteryProtectorNew.this.context);
					}
				}
			} else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
				AppSettings.setPowerConnected(BatteryProtectorNew.this.context, true);
				cancelLowBatteryNotify(BatteryProtectorNew.this.context);
				if (AppSettings.isSmartLockEnable(context)) {
					showView();
					disableKeyguard();
				}else if(AppSettings.isChargingRemind(context)){
					showChargingNotify(BatteryProtectorNew.this.context);
				}
				
			} else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
				AppSettings.setPowerConnected(BatteryProtectorNew.this.context, false);
				if (AppSettings.isSmartLockEnable(BatteryProtectorNew.this.context)) {
					enableKeyguard();
				}
			}else if (AppConstants.DISABLE_KEYGUARD_ACTION.equals(action)) {
				if(CloudConfig.isLockChargingEnabled(context)){
					if(AppSettings.isPowerConnected(BatteryProtectorNew.this.context)){
						disableKeyguard();
					}
				}else {
					disableKeyguard();
				}
				
			}else if (AppConstants.ENABLE_KEYGUARD_ACTION.equals(action)) {
				if(CloudConfig.isLockChargingEnabled(context)){
					if(AppSettings.isPowerConnected(BatteryProtectorNew.this.context)){
						enableKeyguard();
					}
				}else {
					enableKeyguard();
				}
				
			}else if ("com.android.deskclock.ALARM_ALERT".equals(action)
					|| "com.android.deskclock.ALARM_DONE".equals(action)
					|| "com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT".equals(action)
					|| "com.htc.worldclock.ALARM_ALERT".equals(action)
					|| "com.android.alarmclock.ALARM_ALERT".equals(action)
					|| "com.nubia.deskclock.ALARM_ALERT".equals(action)
					|| "com.cn.google.AlertClock.ALARM_ALERT".equals(action)
					|| "com.sonyericsson.alarm.ALARM_ALERT".equals(action)
					|| "com.oppo.alarmclock.alarmclock.ALARM_ALERT"
							.equals(action)) {
				hideView();
			}else if(Intent.ACTION_USER_PRESENT.equals(action)){
				if (CloudConfig.isLockChargingEnabled(context)) {
					if (AppSettings.isPowerConnected(BatteryProtectorNew.this.context) && AppSettings.isSmartLockEnable(BatteryProtectorNew.this.context)) {
						handler.sendEmptyMessageDelayed(MSG_CHECK_KEYGUARD, 600);
					}
				}else if(AppSettings.isSmartLockEnable(BatteryProtectorNew.this.context)){
					handler.sendEmptyMessageDelayed(MSG_CHECK_KEYGUARD, 600);
				}
			}
		}
	};

	private static final int MSG_HIDE_VIEW = 2001;

	/**
	 * Evaluates to 2002, one past MSG_HIDE_VIEW, so the handler can tell the two messages apart.
	 */
	private static final int MSG_CHECK_KEYGUARD = MSG_HIDE_VIEW + 1;
	
	
	/**
	 * Serves pageViews by index through the View-based PagerAdapter callbacks. Each page view is
	 * its own key object, and isViewFromObject compares keys by identity.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		
		/**
		 * Removes the view at the same index that instantiateItem added, so pageViews must not
		 * change while the pager is live.
		 */
		@Override 
		public void destroyItem(View container, int position, Object object) { 
			((ViewPager) container).removeView(pageViews.get(position)); 
		} 

		@Override 
		public void finishUpdate(View container) { 
		} 

		
		// 这个方法用来实例化页卡 
		@Override 
		public Object instantiateItem(View container, int position) { 
			((ViewPager) container).addView(pageViews.get(position), 0); 

			return pageViews.get(position);
		} 

		@Override 
		public boolean isViewFromObject(View view, Object object) { 
			return view == object;
		} 

		@Override 
		public void restoreState(Parcelable state, ClassLoader loader) { 
		} 

		/**
		 * Nothing is saved, since showView builds a new pager each time.
		 */
		@Override 
		public Parcelable saveState() { 
			return null; 
		} 

		
		@Override 
		public void startUpdate(View container) { 
		}

		
		
		@Override
		public int getCount() {
			// 3 on API 18+ and 2 below it, matching createPagerView.
			return pageViews.size();
		}
	}

	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		
		@Override 
		public void onPageScrollStateChanged(int state) { 
			
		} 

		
		@Override 
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { 
			 
		} 

		// 当新的页面被选中时调用 
		@Override 
		public void onPageSelected(int position) { 
			// Page 0 is the swipe-away page. When the device is not in keyguard restricted input
			// mode, it may launch the boost activity and increments USER_PRESENT_COUNT. A missing
			// count reads as 0, so the first such swipe stores 1. The overlay is hidden in both
			// cases.
			if (position == 0) {
				boolean isLock = isKeyguardLocked();
				if (!isLock) {
					UnlockBoostActivity.launchIfDue(context);
					PreferenceUtils.putInt(context, "USER_PRESENT_COUNT", PreferenceUtils.getIntOrZero(context, "USER_PRESENT_COUNT")+1);
				}
				hideView();
			}
		} 
	}
	
	
	/**
	 * Tapping and dismissing both open NotificationClickActivity, and the "delete" extra marks the
	 * dismiss. The two intents differ only in extras, which PendingIntent matching ignores. The
	 * separate request codes 3001 and 3002 keep FLAG_UPDATE_CURRENT from merging them into one.
	 */
	private void showChargingNotify(Context context){
		DebugLog.logDebug("BatteryProtectorNew", "showChargingNotify");
		Intent intent = new Intent(context, NotificationClickActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("id", NotificationHelper.ID_CHARGING);
		intent.putExtra("from_notify", true);
		Intent i = new Intent(context, NotificationClickActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("id", NotificationHelper.ID_CHARGING);
		i.putExtra("delete", true);
		i.putExtra("from_notify", true);
		PendingIntent pi = PendingIntent.getActivity(context, 3001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pi2 = PendingIntent.getActivity(context, 3002, i, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentIntent(pi);
		builder.setDeleteIntent(pi2);
		builder.setSmallIcon(R.drawable.icon_charging_bar);
		builder.setAutoCancel(true);
		final RemoteViews content = new RemoteViews(context.getPackageName(), R.layout.notify_charging);
		content.setImageViewBitmap(R.id.iv_battery_icon, BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_charging));
		content.setInt(R.id.notify_bg, "setBackgroundResource", R.color.white);
		content.setTextViewText(R.id.tv_title, context.getString(R.string.notify_charging_title));
		content.setTextViewText(R.id.tv_content, context.getString(R.string.notify_charging_content));
		builder.setContent(content);
		Notification notification = builder.build();
		// Assigning replaces every flag the builder set with FLAG_AUTO_CANCEL alone.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		cancelLowBatteryNotify(context);
		// The show event is tracked only when showNotification returns true.
		if(NotificationHelper.showNotification(context, notification, NotificationHelper.ID_CHARGING)) {
			EventTracker.trackEvent(context, EventTracker.remindNotification, EventTracker.eventShow, "开启充电保护提醒");
		}
	}
	
	/**
	 * Exceptions are printed and swallowed so the receiver's remaining steps still run.
	 */
	private void cancelLowBatteryNotify(Context context) {
		DebugLog.logDebug("BatteryProtectorNew", "cancelLowBatteryNotify");
		try {
			NotificationHelper.cancelNotification(context, NotificationHelper.ID_LOW_BATTERY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * screenInflater and centerPageHolder come from init, so init must run first. Each call
	 * replaces pageViews and pager with new instances.
	 */
	private View createPagerView(){
		pageViews = new ArrayList<View>();
		
		leftView = screenInflater.inflateScreen();
		centerView = centerPageHolder.createView();
		// Uses the same API check as init, where rightPageHolder is created only on API 18+.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			rightView = rightPageHolder.createView();
		}
		
		pageViews.add(leftView);
		pageViews.add(centerView);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			pageViews.add(rightView);
		}
    	
		View pagersView = LayoutInflater.from(context).inflate(R.layout.layout_battery_protector_new, null, false);
		pager = pagersView.findViewById(R.id.viewpager);
    	pager.setAdapter(new MyPagerAdapter());
    	// Opens on the center page without animation, so a swipe to index 0 is needed to dismiss.
    	pager.setCurrentItem(1, false);
    	pager.setOnPageChangeListener(new MyOnPageChangeListener());
    	return pagersView;
	}
	
	public void init() {
		DebugLog.logDebug(TAG, "init");
		if (!initialized) {
			initialized = true;
			initialized = true;
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_POWER_CONNECTED);
			filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(AppConstants.BATTERY_PROTECTOR_UPDATE_ACTION);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			filter.addAction("com.android.deskclock.ALARM_ALERT");
			filter.addAction("com.android.deskclock.ALARM_DONE");
			filter.addAction("com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT"); 
			filter.addAction("com.htc.worldclock.ALARM_ALERT"); 
			filter.addAction("com.android.alarmclock.ALARM_ALERT"); 
			filter.addAction("com.nubia.deskclock.ALARM_ALERT");
			filter.addAction("com.cn.google.AlertClock.ALARM_ALERT");
			
			filter.addAction("com.sonyericsson.alarm.ALARM_ALERT");
			
			filter.addAction("com.oppo.alarmclock.alarmclock.ALARM_ALERT");

			// The general filter is registered without a permission; the keyguard actions get a
			// separate registration below.
			context.registerReceiver(screenReceiver, filter);
			// The keyguard actions are taken only from senders holding the app's own permission.
			IntentFilter keyguardFilter = new IntentFilter();
			keyguardFilter.addAction(AppConstants.DISABLE_KEYGUARD_ACTION);
			keyguardFilter.addAction(AppConstants.ENABLE_KEYGUARD_ACTION);
			context.registerReceiver(screenReceiver, keyguardFilter, AppConstants.INTERNAL_BROADCAST_PERMISSION, null);

			// The center page gets a back-reference to this protector and its own receiver;
			// onDestroy releases both holders.
			centerPageHolder = new BatteryScreenView(context);
			centerPageHolder.setProtector(this);
			centerPageHolder.registerReceiver();
			
			screenInflater = new BatteryScreenInflater(context);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				rightPageHolder = new BatteryNotificationScreen(context);
				rightPageHolder.setNewProtector(this);
			}
		}
	}

	/**
	 * Does nothing before init creates the center page.
	 */
	public void updateCenterPage(int level) {
		if (centerPageHolder != null) {
			centerPageHolder.setLevel(level);
		}
	}

	/**
	 * onShown runs even if the overlay is already visible. Only a missing or detached overlay gets
	 * a new pager and window.
	 */
	public void showView() {
		if (centerPageHolder != null) {
			centerPageHolder.onShown();
		}
		if (overlayView == null || !overlayView.isShown()) {
			EventTracker.trackEvent(context, EventTracker.pageLockerNew, EventTracker.eventShow, "充电屏保");
			DebugLog.logDebug(TAG, "showView");
			windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			overlayView = createPagerView();

			layoutParams = new WindowManager.LayoutParams();
			// The system-error type together with show-when-locked and dismiss-keyguard places the
			// window above the lock screen. FLAG_NOT_FOCUSABLE passes key input to windows below
			// it. FLAG_SECURE blocks screenshots of the overlay.
			layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            }
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_SECURE;
			layoutParams.format = PixelFormat.TRANSLUCENT;
			layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			// If addView throws, overlayView stays set but detached. isShown is then false, so the
			// next showView builds the overlay again.
			try {
				windowManager.addView(overlayView, layoutParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			EventTracker.recordSession(context.getApplicationContext());
		}
	}

	/**
	 * pager is null until the first showView, so calling this earlier throws a
	 * NullPointerException.
	 */
	public void setCurrentPage(int position) {
		pager.setCurrentItem(position);
	}

	/**
	 * removeViewImmediate detaches the view synchronously, so overlayView can be cleared right
	 * after it.
	 */
	public void hideView() {
		DebugLog.logDebug(TAG, "hideView");
		if (overlayView != null && overlayView.isShown()) {
			windowManager.removeViewImmediate(overlayView);
			overlayView = null;
			if (centerPageHolder != null) {
				centerPageHolder.hideView();
			}
		}
	}

	/**
	 * Re-enables any held keyguard before unregistering. Unregistering a receiver that was never
	 * registered throws, so init must have run.
	 */
	public void onDestroy() {
		DebugLog.logDebug(TAG, "onDestroy");
		initialized = false;
		if (centerPageHolder != null) {
			centerPageHolder.onDestroy();
		}
		if (rightPageHolder != null) {
			rightPageHolder.release();
		}
		enableKeyguard();
		context.unregisterReceiver(screenReceiver);
	}
	
	/**
	 * The default Handler constructor binds to the looper of the thread that builds this object.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case MSG_HIDE_VIEW:

				hideView();
				break;
			// Disables the keyguard only if, after the delay, the device is not in restricted
			// input mode.
			case MSG_CHECK_KEYGUARD:
				boolean isLocked = isKeyguardLocked();
				if (!isLocked) {
					disableKeyguard();
				}
				break;
			default:
				break; 
			}

		};
	};

	/**
	 * Releases any earlier lock first, so at most one KeyguardLock is held. keyguardLock is
	 * assigned before k.disableKeyguard(), so if that call throws, the field still holds k.
	 */
	public void disableKeyguard() {
		DebugLog.logDebug(TAG, "--++disableKeyguard");
		synchronized (LOCK) {
			if (keyguardLock != null) {
				keyguardLock.reenableKeyguard();
				keyguardLock = null;
			}
			KeyguardManager kgm = (KeyguardManager) context
					.getSystemService(Context.KEYGUARD_SERVICE);
			if (kgm != null) {
				try {
					KeyguardManager.KeyguardLock k = kgm
							.newKeyguardLock(getClass().toString());
					keyguardLock = k;
					k.disableKeyguard();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * After the field is cleared, further calls do nothing until disableKeyguard runs again.
	 */
	public void enableKeyguard() {
		DebugLog.logDebug(TAG, "--++enableKeyguard");
		synchronized (LOCK) {
			if (keyguardLock != null) {
				keyguardLock.reenableKeyguard();
				keyguardLock = null;
			}
		}
	}

	/**
	 * Returns false when the keyguard service is unavailable.
	 */
	public boolean isKeyguardLocked() {
		KeyguardManager km = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		return km != null && km.inKeyguardRestrictedInputMode();
	}

	
}
