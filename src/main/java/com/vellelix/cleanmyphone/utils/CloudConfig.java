/*
 * Fetches remote settings from six fixed URLs into shared preferences, and getters read them back
 * with defaults. updateAllConfigs starts six background threads in no set order. Each thread does
 * nothing when offline, requests JSON and acts only on a "code" of 200. A group is written on its
 * first good fetch. After that its *_init flag blocks further writes unless the response's "type"
 * is true. The lock UI and app wall updates also broadcast once their value is stored.
 */
package com.vellelix.cleanmyphone.utils;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.Random;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.vellelix.cleanmyphone.network.NetworkUtil;

public class CloudConfig {
	
	/**
	 * Receivers match these exact strings to learn that lock_ui_config or app_wall_config has
	 * changed.
	 */
	public static final String LOCK_UI_ACTION = "ACTION_UPDATE_LOCK_UI";
	public static final String APP_WALL_ACTION = "ACTION_UPDATE_APP_WALL";
	
	public static final String THEME_SERVER_URL = "http://uitheme2.config.example";
	public static final String OUTSIDE_AD_SERVER_URL = "http://outsidead2.config.example";
	public static final String INSTALL_AD_SERVER_URL = "http://install2.config.example";
	public static final String UNINSTALL_AD_SERVER_URL = "http://uninstall2.config.example";
	public static final String APP_WALL_SERVER_URL = "http://appwall2.config.example";
	public static final String AD_CLICK_AREA_SERVER_URL = "http://adclickarea2.config.example";
	
	public static final String TAG = "CludConfigUtils";

	public static void updateAllConfigs(Context ctx) {
		updateLockUiConfig(ctx, THEME_SERVER_URL);
		updateOutsideAdConfig(ctx, OUTSIDE_AD_SERVER_URL);
		updateInstallAdConfig(ctx, INSTALL_AD_SERVER_URL);
		updateUninstallAdConfig(ctx, UNINSTALL_AD_SERVER_URL);
		updateAppWallConfig(ctx, APP_WALL_SERVER_URL);
		updateAdClickAreaConfig(ctx, AD_CLICK_AREA_SERVER_URL);
	}

	public static void updateLockUiConfig(final Context ctx, final String url) {
		// A new thread is needed because requestConfig makes a blocking network call. The method
		// returns at once, before anything is stored.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (NetworkUtil.isConnected(ctx)) {
					// False until the end of the first successful write for this group.
					boolean init = PreferenceUtils.getBooleanOrFalse(ctx, "lock_ui_config_init");
					
					try {
						String body = requestConfig(url);

						DebugLog.logDebug(TAG, "updateLockUIConfig response: "
								+ body);

						JSONObject obj = new JSONObject(body);
						// optInt gives 0 for a missing or non-numeric code, so such a reply is
						// ignored like any other code that is not 200.
						final int code = obj.optInt("code");

						if (code == 200) {
							// optBoolean gives false when type is missing, so once init is set
							// only a reply with type true can overwrite.
							boolean internal = obj.optBoolean("type");
							
							// Example: on the first run init is false, so the values are written
							// whatever type is. Later runs write only when type is true.
							if (!init || internal) {
								int theme = obj.optInt("theme");
								// charging is stored even when theme is 1.
								int charging = obj.optInt("charging");
	
								PreferenceUtils.putInt(ctx,
										"lock_charging_config",
										charging);
	
								// A theme of 1 is neither stored nor broadcast, so the previous
								// lock_ui_config stays in place.
								if (theme != 1) {
									PreferenceUtils.putInt(ctx,
											"lock_ui_config",
											theme);
	
									Intent intent = new Intent(LOCK_UI_ACTION);
									ctx.sendBroadcast(intent);
								}
								// Set even when the theme was 1 and not stored, so later replies
								// without type true cannot store a theme.
								PreferenceUtils.putBoolean(ctx,
										"lock_ui_config_init", true);
							}
						}
					} catch (Exception e) {
						// Any exception thrown inside the try, including a JSON parse error, is
						// printed and the thread ends.
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	public static void updateOutsideAdConfig(final Context ctx, final String url) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (NetworkUtil.isConnected(ctx)) {
					boolean init = PreferenceUtils.getBooleanOrFalse(ctx, "outside_ad_config_init");
					
					try {
						String body = requestConfig(url);

						DebugLog.logDebug(TAG,
								"updateOutsideAdConfig response: " + body);

						JSONObject obj = new JSONObject(body);
						final int code = obj.optInt("code");

						if (code == 200) {
							boolean internal = obj.optBoolean("type");
							
							if (!init || internal) {
								// Missing fields are stored as 0 by optInt.
								int state = obj.optInt("state");
								int random = obj.optInt("random");

								PreferenceUtils.putInt(ctx, "outside_ad_config",
										state);
								PreferenceUtils.putInt(ctx, "outside_ad_random",
										random);
								PreferenceUtils.putBoolean(ctx,
										"outside_ad_config_init", true);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	public static void updateInstallAdConfig(final Context ctx, final String url) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (NetworkUtil.isConnected(ctx)) {
					boolean init = PreferenceUtils.getBooleanOrFalse(ctx, "install_ad_config_init");
					
					try {
						String body = requestConfig(url);

						DebugLog.logDebug(TAG,
								"updateInstallAdConfig response: " + body);

						JSONObject obj = new JSONObject(body);
						final int code = obj.optInt("code");

						if (code == 200) {
							boolean internal = obj.optBoolean("type");
							
							if (!init || internal) {
								// A missing enable field reads as false and turns the ad off, even
								// though isInstallAdEnabled defaults to true.
								boolean enable = obj.optBoolean("enable");

								PreferenceUtils.putBoolean(ctx,
										"install_ad_config", enable);
								PreferenceUtils.putBoolean(ctx,
										"install_ad_config_init", true);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	public static void updateUninstallAdConfig(final Context ctx,
			final String url) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (NetworkUtil.isConnected(ctx)) {
					boolean init = PreferenceUtils.getBooleanOrFalse(ctx, "uninstall_ad_config_init");
					
					try {
						String body = requestConfig(url);

						DebugLog.logDebug(TAG,
								"updateUninstallAdConfig response: " + body);

						JSONObject obj = new JSONObject(body);
						final int code = obj.optInt("code");

						if (code == 200) {
							boolean internal = obj.optBoolean("type");
							
							if (!init || internal) {
								boolean enable = obj.optBoolean("enable");

								PreferenceUtils.putBoolean(ctx,
										"uninstall_ad_config", enable);
								PreferenceUtils.putBoolean(ctx,
										"uninstall_ad_config_init", true);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	public static void updateAppWallConfig(final Context ctx, final String url) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (NetworkUtil.isConnected(ctx)) {
					boolean init = PreferenceUtils.getBooleanOrFalse(ctx, "app_wall_config_init");
					
					try {
						String body = requestConfig(url);

						DebugLog.logDebug(TAG,
								"updateAppWall response: " + body);

						JSONObject obj = new JSONObject(body);
						final int code = obj.optInt("code");

						if (code == 200) {
							boolean internal = obj.optBoolean("type");
							
							if (!init || internal) {
								int state = obj.optInt("state");

								PreferenceUtils.putInt(ctx,
										"app_wall_config", state);

								// Sent after the state is saved, so receivers that read
								// app_wall_config see the new value.
								Intent intent = new Intent(APP_WALL_ACTION);
								ctx.sendBroadcast(intent);
								
								PreferenceUtils.putBoolean(ctx,
										"app_wall_config_init", true);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	public static void updateAdClickAreaConfig(final Context ctx, final String url) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (NetworkUtil.isConnected(ctx)) {
					boolean init = PreferenceUtils.getBooleanOrFalse(ctx, "ad_click_area_config_init");
					
					try {
						String body = requestConfig(url);

						DebugLog.logDebug(TAG,
								"updateAdClickArea response: " + body);

						JSONObject obj = new JSONObject(body);
						final int code = obj.optInt("code");

						if (code == 200) {
							boolean internal = obj.optBoolean("type");
							
							if (!init || internal) {
								int state = obj.optInt("state");

								PreferenceUtils.putInt(ctx,
										"ad_click_area_config", state);
								PreferenceUtils.putBoolean(ctx,
										"ad_click_area_config_init", true);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Default 2 means enabled until a fetch stores 0. Every value other than 0 counts as on.
	 */
	public static boolean isAppWallEnabled(Context ctx) {
		int state = PreferenceUtils.getInt(ctx,
				"app_wall_config", 2);

		if (state == 0) {
			return false;
		} else {
			return true;
		}
	}
	

	/**
	 * Only exactly 1 counts as on. With nothing stored, the default of 1 makes it on.
	 */
	public static boolean isAdClickAreaEnabled(Context ctx) {
		int state = PreferenceUtils.getInt(ctx,
				"ad_click_area_config", 1);

		if (state == 1) {
			return true;
		} else {
			return false;
		}
	}
	

	
	/**
	 * A stored config of 1 is resolved once to a random choice of 2 or 3 and saved.
	 */
	public static int pickLockUiTheme(Context ctx) {
		int config = PreferenceUtils.getInt(ctx,
				"lock_ui_config", 3);
		// Any stored value other than 1, or 3 when nothing is stored, is returned unchanged.
		int theme = config;

		if (config == 1 ) {
			Random rand = new Random();

			// nextInt(10000000) returns 0 to 9999999, which holds as many even values as odd ones,
			// so 2 and 3 are equally likely.
			if (rand.nextInt(10000000) % 2 == 0) {
				theme = 2;
			} else {
				theme = 3;
			}

			PreferenceUtils.putInt(ctx, "lock_ui_config", theme);
		}

		return theme;
	}

	/**
	 * The sense is inverted: 0, which is also the default, means enabled, and any other value
	 * disables it.
	 */
	public static boolean isLockChargingEnabled(Context ctx) {
		int state = PreferenceUtils.getInt(ctx,
				"lock_charging_config", 0);

		if (state == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the raw stored value, or 1 when nothing is stored. Callers interpret it.
	 */
	public static int getOutsideAdState(Context ctx) {
		int state = PreferenceUtils.getInt(ctx,
				"outside_ad_config", 1);

		return state;
	}
	
	public static int getOutsideAdRandom(Context ctx) {
		int random = PreferenceUtils.getInt(ctx,
				"outside_ad_random", 0);

		return random;
	}
	
	/**
	 * True until a fetch stores false.
	 */
	public static boolean isUninstallAdEnabled(Context ctx) {
		boolean enable = PreferenceUtils.getBoolean(ctx,
				"uninstall_ad_config", true);

		return enable;
	}
	
	public static boolean isInstallAdEnabled(Context ctx) {
		boolean enable = PreferenceUtils.getBoolean(ctx,
				"install_ad_config", true);

		return enable;
	}

	/**
	 * Blocking GET with a new OkHttpClient on each call. Call it only off the main thread, as the
	 * update methods do.
	 */
	public static String requestConfig(String url) {
		String body = null;

		OkHttpClient client = new OkHttpClient();

		Request.Builder builder = new Request.Builder();
		builder.url(url);
		Request request = builder.build();

		try {
			// execute blocks until the reply arrives. The body is read whatever the HTTP status,
			// so an error reply still returns its text.
			Response response = client.newCall(request).execute();

			if (response != null) {
				body = response.body().string();

				DebugLog.logDebug(TAG, "body: " + body);
			}
		} catch (IOException e) {
			// On an I/O failure the body stays null, and null is returned.
			e.printStackTrace();
			DebugLog.logDebug(TAG, "onFailure");
		}

		return body;
	}
}
