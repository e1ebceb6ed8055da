/*
 * Shows a full-screen system-alert overlay that lists processes, lets a caller remove them one by
 * one with a slide animation, and then hands off to the app's own screen. The single instance from
 * getInstance holds the window, the adapter and the list passed to show. The adapter keeps that
 * same list, so removals made through removeFirstItem also shrink the caller's list.
 * slideOutFirstItem leaves a row shifted aside and removeFirstItem clears that shift and drops the
 * item, so the two pair per row. notifyStopOver reports stoppedCount and closes the window a
 * second later.
 */
package com.vellelix.cleanmyphone.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.activity.SuperAccelerationActivity;
import com.vellelix.cleanmyphone.model.ProcessInfo;
import com.vellelix.cleanmyphone.view.CustomLinearLayout;

import java.util.ArrayList;

public class AccelerationPopupWindow {
	private final String logTag = "debug";
	/**
	 * Created on the first getInstance call; the back control's listener calls hide through this
	 * instance.
	 */
	private static AccelerationPopupWindow instance;
	/**
	 * The inflated overlay root; it stays non-null after hide, so hide also has to check shown.
	 */
	public View popupView = null;
	private ListView listView;
	private ProcessListAdapter adapter;
	private ArrayList<ProcessInfo> processes;
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams layoutParams;
	private Context appContext = null;

	/**
	 * Set before the view is added and cleared only after removeView, so a second show while
	 * visible returns at once instead of adding a second window.
	 */
	public Boolean shown = false;

	public int dismissAction = 0; // set to 2 by the cancel button; the back
									// button then hides the window
	public boolean dismissPending = false;

	/**
	 * Incremented by removeFirstItem, even when no row is on screen, and sent as the "count" extra
	 * by notifyStopOver; this class never resets it.
	 */
	public int stoppedCount = 0;

	public AccelerationPopupWindow() {

	}

	/**
	 * Inflates the overlay and wires its controls; the adapter it creates reads appContext, so
	 * show must set appContext before calling this.
	 */
	private View createView(final Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.popupwindow,
				null);
		listView = v.findViewById(R.id.lv_super_acceleration);
		// The adapter gets the same list reference as the field, not a copy, so changes made
		// through the adapter show up in both.
		adapter = new ProcessListAdapter(processes);
		listView.setAdapter(adapter);

		FrameLayout cancelButton = v
				.findViewById(R.id.fl_super_acceleration_cancel_btn);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only arms the back control; the window itself stays until that control or a key
				// event hides it.
				dismissAction = 2;
			}
		});

		// banner
		TextView title;
		title = v.findViewById(R.id.banner_title);
		title.setVisibility(View.VISIBLE);
		title.setText(context.getString(R.string.activity_super_acceleration));

		// back
		TextView bannerLeft = v.findViewById(R.id.banner_left);
		bannerLeft.setVisibility(View.VISIBLE);
		if (bannerLeft != null) {
			bannerLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dismissAction == 2) {
						AccelerationPopupWindow.getInstance().hide();
					}
				}
			});
		}

		// KeyEvent
		CustomLinearLayout rootLayout = v.findViewById(R.id.rootLayout);
		// Any key event, down or up, hides the overlay and is consumed; the second event of a
		// press finds shown false and hide returns early.
		rootLayout.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				hide();

				return true;
			}
		});

		return v;
	}

	/**
	 * Renders each ProcessInfo as a row with name, size text and icon; icons not yet known are
	 * loaded off the main thread and cached on the ProcessInfo.
	 */
	class ProcessListAdapter extends BaseAdapter {
		private ArrayList<ProcessInfo> processes;
		private LayoutInflater inflater;
		private final Drawable defaultIcon;

		private final PackageManager packageManager;

		/**
		 * Filters by each item's checked flag and keeps list order; returns an empty list when
		 * nothing is checked.
		 */
		public ArrayList<ProcessInfo> getCheckedProcesses() {
			ArrayList<ProcessInfo> res = new ArrayList<ProcessInfo>();
			for (int i = 0; i < this.processes.size(); i++) {
				if (this.processes.get(i).checked) {
					res.add(this.processes.get(i));
				}
			}
			return res;
		}

		public void setProcesses(ArrayList<ProcessInfo> processes) {
			this.processes = processes;
		}

		public ArrayList<ProcessInfo> getProcesses() {
			return this.processes;
		}

		/**
		 * Uses the outer class's appContext, which must already be set or these calls fail.
		 */
		public ProcessListAdapter(ArrayList<ProcessInfo> processes) {
			this.processes = processes;
			inflater = LayoutInflater.from(appContext);
			defaultIcon = appContext.getResources().getDrawable(
					android.R.drawable.sym_def_app_icon);
			packageManager = appContext.getPackageManager();
		}

		@Override
		public int getCount() {
			return this.processes.size();
		}

		@Override
		public Object getItem(int position) {
			return this.processes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;

			// Rows are inflated once, their child views are cached in a ViewHolder tag, and the
			// row is then reused for later positions.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_process_manager,
						null);
				holder = new ViewHolder();
				holder.nameView = convertView
						.findViewById(R.id.tv_name);
				holder.sizeView = convertView
						.findViewById(R.id.tv_size);
				holder.checkBox = convertView
						.findViewById(R.id.cb_enable);
				holder.iconView = convertView
						.findViewById(R.id.iv_icon);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
				// A recycled row may still have a load running for its previous item; cancelling
				// it keeps that late icon from landing on the new item's row.
				if (holder.iconTask != null) {
					holder.iconTask.cancel(true);
				}

			}
			// The check box is hidden on every row, so the checked flag read by
			// getCheckedProcesses is not toggled from this list.
			holder.checkBox.setVisibility(View.INVISIBLE);

			final ProcessInfo processInfo = processes.get(position);
			holder.nameView.setText(processInfo.name);
			holder.sizeView.setText(processInfo.sizeText);
			if (processInfo.icon != null) {
				holder.iconView.setImageDrawable(processInfo.icon);
			} else {
				// The default icon shows until the load finishes; each task is tied to this row's
				// holder and to this position's ProcessInfo.
				holder.iconView.setImageDrawable(defaultIcon);
				AsyncTask<ViewHolder, Void, Drawable> t = new AsyncTask<ViewHolder, Void, Drawable>() {
					private ViewHolder holder;

					protected Drawable loadIcon(ViewHolder... params) {
						holder = params[0];
						Drawable drawable = defaultIcon;
						try {
							// An unknown package leaves the default icon, which is then cached
							// like a real one, so that item is not looked up again.
							drawable = packageManager
									.getApplicationIcon(processInfo.packageName);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						return drawable;
					}

					protected void setIcon(Drawable res) {
						// Caching on the ProcessInfo means the next getView for this item takes
						// the non-null branch and starts no task.
						processInfo.icon = res;
						holder.iconView.setImageDrawable(res);
					}

					@Override
					protected Drawable doInBackground(ViewHolder... params) {
						return loadIcon(params);
					}

					@Override
					protected void onPostExecute(Drawable result) {
						setIcon(result);
					}
				};
				t.execute(holder);
				// Kept so a later reuse of this row can cancel the task.
				holder.iconTask = t;
			}

			return convertView;
		}

		private class ViewHolder {
			private TextView nameView;
			private TextView sizeView;
			private CheckBox checkBox;
			private ImageView iconView;
			AsyncTask<ViewHolder, Void, Drawable> iconTask;

		}

	}

	public static AccelerationPopupWindow getInstance() {
		if (instance == null) {
			instance = new AccelerationPopupWindow();
		}

		return instance;
	}

	/**
	 * Returns the package or process name judged to be in front, or the empty string when none is
	 * marked foreground.
	 */
	private String getTopPackageName() {
		ActivityManager activityManager = (ActivityManager) appContext
				.getSystemService(Context.ACTIVITY_SERVICE);

		String packageName = "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Only this app's own processes are listed here, so the top one is whichever of them
			// is in the foreground; none means another app is on top.
			for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
				if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					packageName = process.processName;
					break;
				}
			}
		} else {
			// Older versions take the top activity of the most recent task and fall back to the
			// first running process name when that package is empty.
			packageName = activityManager.getRunningTasks(1).get(0).topActivity
				.getPackageName();
			if (TextUtils.isEmpty(packageName)) {
				packageName = activityManager.getRunningAppProcesses().get(0).processName;
			}
		}

		DebugLog.logDebug("getTopActivity packname", packageName);
		return packageName;
	}

	/**
	 * Does nothing while already shown; otherwise keeps the list, builds the view and adds it as a
	 * full-screen overlay.
	 */
	public void show(Context context, ArrayList<ProcessInfo> processes) {
		if (shown) {
			Log.i(logTag, "return cause already shown");
			return;
		}

		this.processes = processes;

		shown = true;

		Log.i(logTag, "showPopupWindow");
		// The application context backs the window manager, the adapter and the later broadcasts
		// and activity start.
		appContext = context.getApplicationContext();

		windowManager = (WindowManager) appContext
				.getSystemService(Context.WINDOW_SERVICE);

		popupView = createView(context);
		popupView.setVisibility(View.VISIBLE);

		// need permission:
		// <uses-permission
		// android:name="android.permission.SYSTEM_ALERT_WINDOW" />
		layoutParams = new WindowManager.LayoutParams();

		// setup the parameters of the new window
		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		// Not focusable, so the overlay does not take input focus from the window beneath it.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		// the popup-window is full-screen
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.gravity = Gravity.CENTER;

		// add popup-view to window manager
		windowManager.addView(popupView, layoutParams);
	}

	/**
	 * Slides the first visible row right by its own width (X goes from 0 to 1.0 of itself) over
	 * 500 ms; fillAfter keeps it there until removeFirstItem clears it.
	 */
	public void slideOutFirstItem(Animation.AnimationListener listener) {
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		ta.setDuration(500);
		ta.setFillAfter(true);
		View firstItem = listView.getChildAt(0);
		// With no visible row nothing animates and the listener is never attached, so its
		// callbacks do not fire.
		if (firstItem != null) {
			firstItem.startAnimation(ta);
			ta.setAnimationListener(listener);
		}
	}

	/**
	 * A call before show, or a second call, returns early because popupView is null or shown is
	 * false.
	 */
	public void hide() {
		Log.i(logTag, "hide " + shown + ", " + popupView);
		if (!shown || popupView == null) {
			return;
		}

		Log.i(logTag, "hidePopupWindow");

		windowManager.removeView(popupView);

		shown = false;
	}

	/**
	 * Counts one stopped process, then drops item 0 from the adapter's list and refreshes the
	 * ListView.
	 */
	public void removeFirstItem() {
		stoppedCount++;

		View firstItem = listView.getChildAt(0);
		if (firstItem != null) {
			// The slide used fillAfter, so the view stays shifted; clearing it lets the ListView
			// reuse that view at its normal place.
			firstItem.clearAnimation();

			// Removes from the list that was passed to show, since the adapter holds that same
			// list.
			adapter.getProcesses().remove(0);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns the package of item 0, or null before the first show or once the list is empty.
	 */
	public String getFirstProcessPackage() {
		String packageName = null;

		if (adapter != null) {
			ArrayList<ProcessInfo> processes = adapter.getProcesses();
			if (processes != null && processes.size() > 0) {
				packageName = processes.get(0).packageName;
			}
		}

		return packageName;
	}

	/**
	 * Broadcasts the stop count right away, then after one second hides the overlay and picks the
	 * next step.
	 */
	public void notifyStopOver() {
		Intent i = new Intent("cleanmyphone_force_stop_over");
		i.putExtra("count", stoppedCount);
		appContext.sendBroadcast(i);

		// A Handler made with no Looper argument posts to the calling thread's Looper, so this
		// must run on a thread that has one, such as the main thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hide();

				// When the super_run preference is true and this app's own package is in front,
				// only a second broadcast is sent; otherwise the activity is started with the
				// count and the from_window flag.
				if (PreferenceUtils.getBooleanOrFalse(appContext, "super_run")
						&& getTopPackageName().equals(
								appContext.getPackageName())) {
					Intent i = new Intent("cleanmyphone_force_stop_over_startAnim");
					appContext.sendBroadcast(i);
				} else {
					Intent i = new Intent(appContext,
							SuperAccelerationActivity.class);
					// Starting an activity from the application context needs NEW_TASK.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("count", stoppedCount);
					i.putExtra("from_window", true);

					appContext.startActivity(i);

				}
			}
		}, 1000);

	}
}
