/*
 * Builds and drives a locker page that lists notifications captured by the notification listener,
 * shows a summary folder of stored notifications, and shows one native ad. The constructor
 * registers a receiver for screen-off and two locker update actions, so release must be called
 * later to unregister it and destroy the ad loader. createView inflates the layout, binds the
 * notification and ad views and starts an ad load; the receiver only touches the list or summary
 * once that view exists and is shown. A NotificationLoader thread reads stored notifications,
 * builds a folder bitmap and signals the handler, which fills the summary.
 */
package com.vellelix.cleanmyphone.battery;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.ads2.AdChoicesHelper;
import com.vellelix.cleanmyphone.ads2.NativeAdLoader;
import com.vellelix.cleanmyphone.utils.AppSettings;
import com.vellelix.cleanmyphone.utils.BitmapUtils;
import com.vellelix.cleanmyphone.utils.DateFormats;
import com.vellelix.cleanmyphone.utils.DebugLog;
import com.vellelix.cleanmyphone.utils.EventTracker;
import com.vellelix.cleanmyphone.utils.ImageLoader;
import com.vellelix.cleanmyphone.utils.PreferenceUtils;
import com.facebook.ads.NativeAd;
import com.mobvista.msdk.out.Campaign;
import com.notification.activity.QuietAppListActivity;
import com.notification.activity.QuietNotifyListActivity;
import com.notification.database.NotificationDao;
import com.notification.model.AppInfo;
import com.notification.model.NotificationItem;
import com.notification.service.NotificationCleanUtils;
import com.notification.service.QuietNotificationListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import com.vellelix.cleanmyphone.utils.AppConstants;

/**
 * Locker page that lists notifications and shows a native ad.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BatteryNotificationScreen {
	private static final String TAG = "ScreenNew2";
	private Context context;
	private View enableLayout;
	private View notificationsLayout;
	private ListView notificationList;
	private TextView messageContent;
	private ImageView folderIcon;
	private Bitmap folderBitmap;
	/**
	 * Written by the loader thread and read by the handler after message 1, together with
	 * folderBitmap.
	 */
	private int notificationCount;
	/**
	 * Set true before a loader thread starts and cleared only in the handler, so a load request
	 * that arrives while one is running is dropped.
	 */
	private boolean loading;
	private NotificationAdapter adapter;

	/**
	 * Backing list shared with the adapter: it is refilled from the listener's active
	 * notifications, and the adapter removes entries from it directly when a row is closed or
	 * clicked.
	 */
	private ArrayList<NotificationItem> notificationItems = new ArrayList<NotificationItem>();

	private View adLayout;
	private ImageView adImage;
	private ImageView adIcon;
	private TextView adTitle;
	private TextView adBody;
	private TextView adButton;
	private RelativeLayout adChoicesContainer;

	private NativeAdLoader adLoader;

	/**
	 * Either protector may be null; every click path checks both, so hiding and event tracking
	 * work with one or both set.
	 */
	private BatteryProtectorNew newProtector;
	private BatteryProtectorOld oldProtector;
	private View rootView;
	private boolean adVisible;

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			DebugLog.logDebug(TAG, action);
			if (AppConstants.LOCKER_MESSAGE_COUNT_UPDATE_ACTION.equals(action)) {
				// Starts a summary reload only when listener access is granted, the page has been
				// inflated and is visible on screen, and no loader is already running.
				if (NotificationCleanUtils.isListenerEnabled(BatteryNotificationScreen.this.context) && notificationsLayout != null && rootView != null && rootView.isShown() && !loading) {
					loading = true;
					new NotificationLoader().start();
				} 
			}else if (AppConstants.LOCKER_MESSAGE_UPDATE_ACTION.equals(action)) {
				
				// Rebuilds the list from the listener's current active notifications; an empty
				// result hides the list instead of showing an empty adapter.
				if (notificationList != null && rootView != null && rootView.isShown()) {
					notificationItems.clear();
					notificationItems.addAll(QuietNotificationListener.activeNotifyInfos);
					DebugLog.logDebug(TAG, "notificationChilds size:" + notificationItems.size());
					if (notificationItems.size() > 0) {
						adapter = new NotificationAdapter(BatteryNotificationScreen.this.context, notificationItems);
						notificationList.setAdapter(adapter);
						notificationList.setVisibility(View.VISIBLE);
					} else {
						notificationList.setVisibility(View.GONE);
					}
				}
				
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				// With smart lock enabled, screen-off asks the ad loader to preload the placement
				// through reportEvent.
				if (AppSettings.isSmartLockEnable(context)) {
					if (newProtector != null) {
						reportEvent("4732");
					} else {
						reportEvent("4732");
						
					}
				}
			}
		}
	};;

	/**
	 * The receiver is registered on the given context at construction, before any view exists;
	 * release must run against the same context to unregister it.
	 */
	public BatteryNotificationScreen(Context context) {
		this.context = context;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(AppConstants.LOCKER_MESSAGE_COUNT_UPDATE_ACTION);
		filter.addAction(AppConstants.LOCKER_MESSAGE_UPDATE_ACTION);
		context.registerReceiver(receiver, filter);
	}

	private void bindNotificationViews(View rootView) {
		enableLayout = rootView.findViewById(R.id.ll_notification_enable);
		notificationsLayout = rootView.findViewById(R.id.ll_notifications);
		notificationList = rootView.findViewById(R.id.lv_notifications);
		messageContent = rootView.findViewById(R.id.tv_message_content);
		folderIcon = rootView.findViewById(R.id.iv_folder);

		// Tapping the summary hides the locker page and opens the full notification list;
		// FLAG_ACTIVITY_NEW_TASK lets the start work from a non-activity context.
		notificationsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(oldProtector != null) {
					oldProtector.hideView();
					EventTracker.trackEvent(context, EventTracker.pageLockerOld, EventTracker.eventClick, "通知清理");
				}
				if(newProtector != null) {
					newProtector.hideView();
					EventTracker.trackEvent(context, EventTracker.pageLockerNew, EventTracker.eventClick, "通知清理");
				}
				Intent intent = new Intent(context, QuietNotifyListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("from_lock",true);
				context.startActivity(intent);
			}
		});

		// With listener access, the list shows current active notifications at once while a loader
		// fills the summary; without it, only the enable prompt is made visible and gets a click
		// handler.
		if (NotificationCleanUtils.isListenerEnabled(context)) {
			notificationItems.clear();
			notificationItems.addAll(QuietNotificationListener.activeNotifyInfos);
			if (notificationItems.size() > 0) {
				adapter = new NotificationAdapter(context, notificationItems);
				notificationList.setAdapter(adapter);
				notificationList.setVisibility(View.VISIBLE);
			} else {
				notificationList.setVisibility(View.GONE);
			}
			if (!loading) {
				loading = true;
				new NotificationLoader().start();
			}
		} else {
			enableLayout.setVisibility(View.VISIBLE);
			enableLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stores the preference before opening the listener settings, then hides the
					// locker so the settings screen is reachable.
					PreferenceUtils.putBoolean(context, "quiet_notification_on", true);
					NotificationCleanUtils.openListenerSettings(context);
					if(oldProtector != null) {
						oldProtector.hideView();
						EventTracker.trackEvent(context, EventTracker.pageLockerOld, EventTracker.eventClick, "开启通知清理");
					}
					if(newProtector != null) {
						newProtector.hideView();
						EventTracker.trackEvent(context, EventTracker.pageLockerNew, EventTracker.eventClick, "开启通知清理");
					}
				}
			});
		}
	}

	private void bindAdViews(View rootView) {
		adLayout = rootView.findViewById(R.id.ll_ad);
		adImage = rootView.findViewById(R.id.iv_image);
		adIcon = rootView.findViewById(R.id.iv_icon);
		adTitle = rootView.findViewById(R.id.tv_title);
		adBody = rootView.findViewById(R.id.tv_content);
		adButton = rootView.findViewById(R.id.tv_click);
		adChoicesContainer = rootView.findViewById(R.id.rl_facebook_adchoicesview);
	}

	public View createView() {
		// Inflated without a parent; the caller attaches the returned view.
		rootView = LayoutInflater.from(context).inflate(R.layout.layout_battery_screen_new_2, null, false);

		TextView bannerTitleView = rootView.findViewById(R.id.banner_title);
		bannerTitleView.setVisibility(View.VISIBLE);
		bannerTitleView.setText(R.string.activity_title_messages);
		// Back returns the protector to page 1 rather than closing anything.
		rootView.findViewById(R.id.banner_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(oldProtector != null) {
					oldProtector.setCurrentPage(1);
				}
				if(newProtector != null) {
					newProtector.setCurrentPage(1);
				}
			}
		});
		rootView.findViewById(R.id.banner_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, QuietAppListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("from_lock",true);
				context.startActivity(intent);
				if(oldProtector != null) {
					oldProtector.hideView();
				}
				if(newProtector != null) {
					newProtector.hideView();
				}
			}
		});

		// Both views must be bound before loadAd, because its callback writes straight into the ad
		// views.
		bindNotificationViews(rootView);
		bindAdViews(rootView);

		if (newProtector != null) {
			loadAd("4732");
		} else {
			loadAd("4732");
		}

		return rootView;

	}

	public void setNewProtector(BatteryProtectorNew newProtector) {
		this.newProtector = newProtector;
	}

	public void setOldProtector(BatteryProtectorOld oldProtector) {
		this.oldProtector = oldProtector;
	}

	/**
	 * Lazily creates the same loader that loadAd uses and asks it to preload the placement;
	 * nothing is shown here.
	 */
	public void reportEvent(String placementId) {
		if (adLoader == null) {
			adLoader = new NativeAdLoader(context);
		}
		adLoader.preload(placementId);
		
	}

	/**
	 * Calling this twice would make unregisterReceiver throw, because the receiver is no longer
	 * registered after the first call.
	 */
	public void release() {
		DebugLog.logDebug(TAG, "onDestroy");
		context.unregisterReceiver(receiver);

		if (adLoader != null) {
			adLoader.destroy();
		}
	}

    /**
     * Requests one native ad for the placement; the loader is created on first use and shared with
     * reportEvent.
     */
    public void loadAd(String placementId) {
		if (adLoader == null) {
			adLoader = new NativeAdLoader(context);
		}
		adLoader.loadNative(placementId, 1, new NativeAdLoader.NativeLoadListener() {

			@Override
			public void onLoaded(List<Campaign> campaigns, int unitId) {
				// A null or empty result, like onError, leaves the page unchanged.
				if (campaigns != null && campaigns.size() > 0) {
					if (newProtector != null) {
						EventTracker.trackEvent(context, EventTracker.pageLockerNew, EventTracker.eventShow, "通知广告");
					}
					if (oldProtector != null) {
						EventTracker.trackEvent(context, EventTracker.pageLockerOld, EventTracker.eventShow, "通知广告");
					}
					// Picks a random campaign; with one requested and one returned, nextInt(1)
					// always yields index 0.
					Random random = new Random();
					Campaign campaign = campaigns.get(random.nextInt(campaigns.size()));

                    // Type 3 campaigns hide the icon and show the AdChoices view from their
                    // wrapped native ad; others use the icon drawable when present, otherwise load
                    // the icon from its URL.
                    if (3 == campaign.getType()) {
                    	adIcon.setVisibility(View.GONE);
                        AdChoicesHelper.showAdChoices(context, adChoicesContainer, (NativeAd) campaign.getNativead());
                    } else {
                        if (campaign.getIconDrawable() != null) {
                            adIcon.setImageDrawable(campaign.getIconDrawable());
                        } else {
                            ImageLoader.displayImage(context, adIcon, campaign.getIconUrl());
                        }
                    }
                    if (campaign.getBigDrawable() != null) {
                        DebugLog.logError(TAG, "has BigDrawable");
                        adImage.setImageDrawable(campaign.getBigDrawable());
                    } else {
                        DebugLog.logError(TAG, "not has BigDrawable");
                        ImageLoader.displayImage(context, adImage, campaign.getImageUrl());
                    }

					adTitle.setText(campaign.getAppName());
					adBody.setText(campaign.getAppDesc());
					// Type 3 campaigns use their own call-to-action text, falling back to the
					// learn-more string when it is empty; every other type shows install-now.
					if (3 == campaign.getType()) {
						if(TextUtils.isEmpty(campaign.getAdCall())) {
							adButton.setText(R.string.btn_learn_more);	
						} else {
							adButton.setText(campaign.getAdCall());
						}
					} else {
						adButton.setText(R.string.btn_install_now);
					}
					
					// Both the whole ad layout and the button are registered as clickable, so a
					// tap on either reaches the loader's click handling.
					List<View> clickableViews = new ArrayList<View>();
					clickableViews.add(adLayout);
					clickableViews.add(adButton);
					adLoader.registerView(adButton, clickableViews, campaign);

					adLayout.setVisibility(View.VISIBLE);

					// isShown also checks ancestor visibility, so the animation only runs when the
					// page itself is on screen.
					if (adLayout != null && adLayout.isShown()) {
						Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.alpha_anim);
						adLayout.startAnimation(fadeOut);
					}
				}
			}

			@Override
			public void onError(String error) {

			}

			// An ad click hides whichever locker page is set and records the click for each one.
			@Override
			public void onClick(Campaign campaign) {
				if (newProtector != null) {
					newProtector.hideView();
				}
				if (oldProtector != null) {
					oldProtector.hideView();
				}
				if (newProtector != null) {
					EventTracker.trackEvent(context, EventTracker.pageLockerNew, EventTracker.eventClick, "通知广告");
				}
				if (oldProtector != null) {
					EventTracker.trackEvent(context, EventTracker.pageLockerOld, EventTracker.eventClick, "通知广告");
				}
			}
		});
	}

	/**
	 * Reads the stored notification count and builds the folder icon from the apps' icons.
	 */
	class NotificationLoader extends Thread {
		/**
		 * Runs off the main thread; all UI updates are deferred to the handler through message 1.
		 */
		@Override
		public void run() {
			super.run();

			// Only the exact setting value "24" selects 24-hour formatting; a null or any other
			// value falls back to 12-hour times.
			boolean is24Hour = "24".equals(Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24));

			// With no stored notifications the folder work is skipped, but the handler is still
			// signalled below so the summary is hidden.
			notificationCount = NotificationDao.getInstance().getNotificationCount(context);
			if (notificationCount > 0) {
				ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
				ArrayList<NotificationItem> notificationChilds = NotificationDao.getInstance().getNotifications(context);
				HashMap<String, AppInfo> appMap = new HashMap<String, AppInfo>();
				String packageName;
				AppInfo app;
				ApplicationInfo pInfo;
				// Collects one icon per package: for example three notifications from two packages
				// yield two AppInfo entries and a two-icon folder.
				for (int i = 0; i < notificationChilds.size(); i++) {
					NotificationItem notificationChild = notificationChilds.get(i);
					if (is24Hour) {
						// Each loaded item gets its post time formatted into tag according to the
						// system clock setting.
						notificationChild.tag = DateFormats.formatTime(notificationChild.postTime);
					} else {
						notificationChild.tag = DateFormats.formatTime12Hour(notificationChild.postTime);
					}

					packageName = notificationChild.packageName;
					app = appMap.get(packageName);
					if (app == null) {
						app = new AppInfo();
						try {
							// A package that is no longer installed is skipped and not cached, so
							// it is looked up again for each of its notifications.
							pInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
							app.icon = pInfo.loadIcon(context.getPackageManager());
							appMap.put(packageName, app);
							appList.add(app);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
				notificationChilds.clear();
				appMap.clear();
				// Only apps whose icons loaded contribute to the folder bitmap.
				folderBitmap = BitmapUtils.createFolderIcon(context, appList);
			}

			// Always sent, even for a zero count, so that loading is reset in the handler and the
			// next load can start.
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Created without a Looper, so it binds to the thread that constructs this screen; that thread
	 * must be the main thread for the view updates below.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				loading = false;
				if (notificationCount > 0) {
					notificationsLayout.setVisibility(View.VISIBLE);
					if (folderBitmap != null) {
						folderIcon.setImageBitmap(folderBitmap);
					}
					// The count is passed as a string argument, so 5 stored notifications format
					// the resource with "5".
					messageContent.setText(context.getString(R.string.lock_message_content, "" + notificationCount));
				} else {
					notificationsLayout.setVisibility(View.GONE);
				}
				break;
			}
		}

	};

	class NotificationAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<NotificationItem> items;
		private LayoutInflater inflater;

		public NotificationAdapter(Context context, ArrayList<NotificationItem> items) {
			this.context = context;
			this.items = items;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they shift whenever an item is removed.
			return position;
		}

		class ViewHolder {
			private TextView contentText;
			private TextView titleText;
			private ImageView closeButton;
			private ImageView iconView;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycles row views: a new row is inflated and its holder stored as the tag only when
			// no convertView is offered.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_notification_info, null);
				holder = new ViewHolder();

				holder.contentText = convertView.findViewById(R.id.tv_content);
				holder.titleText = convertView.findViewById(R.id.tv_title);
				holder.closeButton = convertView.findViewById(R.id.iv_close);
				holder.iconView = convertView.findViewById(R.id.iv_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final NotificationItem item = (NotificationItem) getItem(position);
			holder.contentText.setText(item.title);
			holder.titleText.setText(item.appName);
			holder.iconView.setImageDrawable(item.icon);

			// The close button shows only for checked items; INVISIBLE keeps its space so row
			// layout stays the same.
			if (item.checked) {
				holder.closeButton.setVisibility(View.VISIBLE);
			} else {
				holder.closeButton.setVisibility(View.INVISIBLE);
			}

			// Closing removes the row from the shared list, refreshes, and broadcasts the remove
			// action, passing the item's text as tag, count as id and subText as key.
			holder.closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					items.remove(position);
					notifyDataSetChanged();

					Intent removeIntent = new Intent(NotificationCleanUtils.ACTION_REMOVE_ACTIVE_NOTIFY);
					removeIntent.putExtra("package", item.packageName);
					removeIntent.putExtra("tag", item.text);
					removeIntent.putExtra("id", item.count);
					removeIntent.putExtra("key", item.subText);
					context.sendBroadcast(removeIntent);
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checked items are removed from the list before the click is handled.
					if (item.checked) {
						items.remove(position);
						notifyDataSetChanged();
					}
					boolean sendPending = false;
					// Prefers the notification's own content intent; if it is missing or
					// cancelled, the app's launch intent is used, and nothing starts when neither
					// exists.
					if (item.statusBarNotification != null) {
						Notification notification = item.statusBarNotification.getNotification();
						if (notification != null && notification.contentIntent != null) {
							try {
								notification.contentIntent.send();
								sendPending = true;
							} catch (PendingIntent.CanceledException e) {
								e.printStackTrace();
							}
						}
					}
					if (!sendPending) {
						Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(item.packageName);
						if (launchIntent != null) {
							context.startActivity(launchIntent);
						}
					}
					// Only checked items are also removed from the active notifications through
					// the broadcast, with the same extras as the close button.
					if (item.checked) {
						Intent removeIntent = new Intent(NotificationCleanUtils.ACTION_REMOVE_ACTIVE_NOTIFY);
						removeIntent.putExtra("package", item.packageName);
						removeIntent.putExtra("tag", item.text);
						removeIntent.putExtra("id", item.count);
						removeIntent.putExtra("key", item.subText);
						context.sendBroadcast(removeIntent);
					}
					// Hides the locker page after every row click so the opened content is
					// visible.
					if(oldProtector != null) {
						oldProtector.hideView();
					}
					if(newProtector != null) {
						newProtector.hideView();
					}
				}
			});

			return convertView;
		}

	}
}
