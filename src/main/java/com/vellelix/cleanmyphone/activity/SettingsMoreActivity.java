/*
 * Builds the extra-settings screen: three checkboxes for smart lock, the resident notification and
 * unlock boost, two rows that open the junk and process whitelist screens, and a list of five
 * reminder switches. Every control reads its current value from AppSettings when the views are set
 * up and writes the new value back as soon as it is clicked, then logs an on or off event through
 * EventTracker. The reminder rows live in settingItems, and SettingsAdapter reads that list
 * directly. Each row's click handler flips the row's own flag and picks the AppSettings setter by
 * the row's title resource.
 */
package com.vellelix.cleanmyphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.base.BaseActivity;
import com.vellelix.cleanmyphone.model.ScanOptions;
import com.vellelix.cleanmyphone.service.ResidentNtfService;
import com.vellelix.cleanmyphone.utils.AppSettings;
import com.vellelix.cleanmyphone.utils.BannerUtils;
import com.vellelix.cleanmyphone.utils.EventTracker;

import java.util.ArrayList;

public class SettingsMoreActivity extends BaseActivity {
	/**
	 * Rows of the reminder list. showArrow shows an arrow instead of a checkbox, and showNewBadge
	 * shows the "new" badge.
	 */
	private ArrayList<ScanOptions> settingItems = new ArrayList<ScanOptions>();
	/**
	 * Created only after settingItems is filled, so the list already has all its rows when it
	 * first asks for them.
	 */
	private SettingsAdapter adapter;
	/**
	 * Each box starts from its stored AppSettings flag, so the screen shows the saved state rather
	 * than the layout's default.
	 */
	private CheckBox smartLockBox, notificationBox,unlockBoostBox;
	private View junkIgnoreView, processIgnoreView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_more);
		BannerUtils.showBannerWithBack(activity, R.string.setting_more);
		EventTracker.trackEvent(context, EventTracker.pageSetting,
				EventTracker.eventShow, "更多设置");
	}

	@Override
	public void initViews() {
		smartLockBox = findViewById(R.id.cb_smart_lock);
		smartLockBox.setChecked(AppSettings.isSmartLockEnable(context));
		smartLockBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A CheckBox toggles itself before the OnClickListener runs, so isChecked() here
				// already returns the new state, and that state is what gets stored.
				AppSettings.setSmartLockEnable(context,
						smartLockBox.isChecked());
				if (smartLockBox.isChecked()) {
					EventTracker.trackEvent(context, EventTracker.pageSetting,
							EventTracker.eventClick, "开启充电屏保");
				} else {
					EventTracker.trackEvent(context, EventTracker.pageSetting,
							EventTracker.eventClick, "关闭充电屏保");
				}
			}
		});
		notificationBox = findViewById(R.id.cb_notification_toolbar);
		notificationBox
				.setChecked(AppSettings.isNotificationEnable(context));
		notificationBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppSettings.setNotificationEnable(context,
						notificationBox.isChecked());
				// The service is started whether the toolbar was turned on or off, and the Intent
				// has no extras; the flag is saved on the line above first.
				context.startService(new Intent(context,
						ResidentNtfService.class));
				if (notificationBox.isChecked()) {
					EventTracker.trackEvent(context, EventTracker.pageSetting,
							EventTracker.eventClick, "开启常驻通知栏");
				} else {
					EventTracker.trackEvent(context, EventTracker.pageSetting,
							EventTracker.eventClick, "关闭常驻通知栏");
				}
			}
		});
		unlockBoostBox = findViewById(R.id.cb_unlock_boost);
		unlockBoostBox.setChecked(AppSettings.isUnlockBoostEnable(context));
		unlockBoostBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppSettings.setUnlockBoostEnable(context,
						unlockBoostBox.isChecked());
				if (unlockBoostBox.isChecked()) {
					EventTracker.trackEvent(context, EventTracker.pageSetting,
							EventTracker.eventClick, "开启解锁加速");
				} else {
					EventTracker.trackEvent(context, EventTracker.pageSetting,
							EventTracker.eventClick, "关闭解锁加速");
				}
			}
		});
		
		junkIgnoreView = findViewById(R.id.ll_ignore_junkclean);
		processIgnoreView = findViewById(R.id.ll_ignore_process);
		
		junkIgnoreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EventTracker.trackEvent(context, EventTracker.pageSetting,
						EventTracker.eventClick, "清理方式");
				startActivity(new Intent(context, JunkWhiteListActivity.class));
			}
		});
		
		processIgnoreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EventTracker.trackEvent(context, EventTracker.pageSetting,
						EventTracker.eventClick, "进程白名单");
				startActivity(new Intent(context, ProcessWhiteListActivity.class));
			}
		});

		// Five reminder rows are built in this order. The order only sets where each row appears,
		// because the click handler finds a row's setting by titleRes, not by position.
		ListView settingList = findViewById(R.id.lv_settings);
		ScanOptions chargingItem = new ScanOptions();
		chargingItem.titleRes = R.string.setting_reminder_charging;
		chargingItem.descriptionRes = R.string.setting_content_reminder_charging;
		chargingItem.checked = AppSettings.isChargingRemind(context);
		settingItems.add(chargingItem);

		ScanOptions lowBatteryItem = new ScanOptions();
		lowBatteryItem.titleRes = R.string.setting_reminder_low_battery;
		lowBatteryItem.descriptionRes = R.string.setting_content_reminder_low_battery;
		lowBatteryItem.checked = AppSettings.isBatteryRemind(context);
		settingItems.add(lowBatteryItem);

		ScanOptions junkCleanItem = new ScanOptions();
		junkCleanItem.titleRes = R.string.setting_reminder_junk_clean;
		junkCleanItem.descriptionRes = R.string.setting_content_reminder_junk_clean;
		junkCleanItem.checked = AppSettings.isJunkCleanRemind(context);
		settingItems.add(junkCleanItem);

		ScanOptions memoryItem = new ScanOptions();
		memoryItem.titleRes = R.string.setting_reminder_memory;
		memoryItem.descriptionRes = R.string.setting_content_reminder_memory;
		memoryItem.checked = AppSettings.isMemoryRemind(context);
		settingItems.add(memoryItem);

		ScanOptions temperatureItem = new ScanOptions();
		temperatureItem.titleRes = R.string.setting_reminder_tempture;
		temperatureItem.descriptionRes = R.string.setting_content_reminder_tempture;
		temperatureItem.checked = AppSettings.isTempRemind(context);
		settingItems.add(temperatureItem);

		// getCount and getItem read settingItems live, so later changes to that list show up after
		// notifyDataSetChanged.
		adapter = new SettingsAdapter();
		settingList.setAdapter(adapter);
	}

	class SettingsAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public SettingsAdapter() {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return settingItems.size();
		}

		@Override
		public Object getItem(int position) {
			return settingItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Standard ViewHolder reuse: a new row inflates its layout once and stores the
			// looked-up child views in its tag, and a recycled row takes them back from the tag.
			ViewHolder holder = null;
			if (convertView == null) {
				// With a null parent, the layout_ parameters on the XML root are dropped and
				// ListView applies its default row parameters.
				convertView = inflater.inflate(R.layout.item_settings, null);
				holder = new ViewHolder();
				holder.nameText = convertView
						.findViewById(R.id.tv_name);
				holder.contentText = convertView
						.findViewById(R.id.tv_content);
				holder.newBadge = convertView
						.findViewById(R.id.tv_new);
				holder.arrowIcon = convertView
						.findViewById(R.id.iv_arrow);
				holder.checkBox = convertView
						.findViewById(R.id.cb_checked);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ScanOptions item = (ScanOptions) getItem(position);
			holder.nameText.setText(item.titleRes);
			// 0 is never a valid resource id, so it means the row has no description, and the
			// second text line is hidden.
			if (item.descriptionRes != 0) {
				holder.contentText.setVisibility(View.VISIBLE);
				holder.contentText.setText(item.descriptionRes);
			} else {
				holder.contentText.setVisibility(View.GONE);
			}
			if (item.showArrow) {
				holder.arrowIcon.setVisibility(View.VISIBLE);
				holder.checkBox.setVisibility(View.GONE);
			} else {
				holder.arrowIcon.setVisibility(View.GONE);
				holder.checkBox.setVisibility(View.VISIBLE);
				// Every row rebinds its checkbox from item.checked, because a recycled view may
				// still show another row's state. setChecked does not fire the OnClickListener
				// below, so binding never saves anything.
				holder.checkBox.setChecked(item.checked);
			}
			if (item.showNewBadge) {
				holder.newBadge.setVisibility(View.VISIBLE);
			} else {
				holder.newBadge.setVisibility(View.GONE);
			}
			// A new listener is set on every bind, replacing any earlier one on a recycled view,
			// so a click always acts on the item now shown in that row.
			holder.checkBox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The in-memory flag is flipped, not read from the box. The two stay in step
					// because the box was set from item.checked at bind time and the same click
					// toggles both. Example: item.checked false, box unchecked; a tap checks the
					// box, item.checked becomes true, and true is stored.
					item.checked = !item.checked;
					// The setter is chosen by the row's title resource. A row whose title matches
					// none of the five branches only flips its in-memory flag, and nothing is
					// stored.
					if (item.titleRes == R.string.setting_reminder_charging) {
						AppSettings.setChargingRemind(context,
								item.checked);
						if (item.checked) {
							EventTracker.trackEvent(context,
									EventTracker.pageSetting,
									EventTracker.eventClick, "开启充电通知");
						} else {
							EventTracker.trackEvent(context,
									EventTracker.pageSetting,
									EventTracker.eventClick, "关闭充电通知");
						}
					} else if (item.titleRes == R.string.setting_reminder_low_battery) {
						AppSettings.setBatteryRemind(context,
								item.checked);
						if (item.checked) {
							EventTracker.trackEvent(context,
									EventTracker.pageSetting,
									EventTracker.eventClick, "开启低电量通知");
						} else {
							EventTracker.trackEvent(context,
									EventTracker.pageSetting,
									EventTracker.eventClick, "关闭低电量通知");
						}
					} else if (item.titleRes == R.string.setting_reminder_junk_clean) {
						AppSettings.setJunkCleanRemind(context,
								item.checked);
						if (item.checked) {
							EventTracker.trackEvent(context,
									EventTracker.pageSetting,
									EventTracker.eventClick, "开启垃圾清理提醒");
						} else {
							EventTracker.trackEvent(context,
									EventTracker.pageSetting,
									EventTracker.eventClick, "关闭垃圾清理提醒");
						}
					} else if (item.titleRes == R.string.setting_reminder_memory) {
						AppSettings.setMemoryRemind(context,
								item.checked);
						if (item.checked) {
							EventTracker.trackEvent(context,
									EventTracker.pageSetting,
									EventTracker.eventClick, "开启内存占用提醒");
						} else {
							EventTracker.trackEvent(context,
									EventTracker.pageSetting,
									EventTracker.eventClick, "关闭内存占用提醒");
						}
					} else if (item.titleRes == R.string.setting_reminder_tempture) {
						AppSettings.setTempRemind(context,
								item.checked);
						if (item.checked) {
							EventTracker.trackEvent(context,
									EventTracker.pageSetting,
									EventTracker.eventClick, "开启温度过高提醒");
						} else {
							EventTracker.trackEvent(context,
									EventTracker.pageSetting,
									EventTracker.eventClick, "关闭温度过高提醒");
						}
					}
				}
			});
			return convertView;
		}

		/**
		 * Holds the child views found once at inflation, so rebinding a recycled row skips the
		 * findViewById calls.
		 */
		private class ViewHolder {
			private TextView nameText, contentText, newBadge;
			private ImageView arrowIcon;
			private CheckBox checkBox;
		}
	}
}
