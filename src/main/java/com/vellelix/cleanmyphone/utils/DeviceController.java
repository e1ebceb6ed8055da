/*
 * Toggles and queries device hardware and settings: ringer mode, torch, auto-rotate, mobile data,
 * Wi-Fi and flash support. The torch methods share the static camera and wakeLock fields. Lighting
 * the torch opens the camera once, runs a preview on a dummy SurfaceTexture and holds a partial
 * wake lock. Toggling it off releases both and nulls them, so the next call starts fresh. Mobile
 * data is reached by reflection on hidden getter and setter pairs, chosen by API level. The torch,
 * auto-rotate reading and mobile-data methods catch and print exceptions, so a failure shows as a
 * false reading or an unchanged setting.
 */
package com.vellelix.cleanmyphone.utils;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.List;

public class DeviceController {
	/**
	 * Created on first lighting and kept between calls while the torch is on. It is released and
	 * nulled only when toggleFlashlight turns the light off.
	 */
	public static PowerManager.WakeLock wakeLock = null;
	/**
	 * The single camera instance the torch methods work on; isFlashOn can only report on this
	 * object.
	 */
	public static Camera camera = null;

	public static int getRingerMode(Context context) {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		return audioManager.getRingerMode();
	}

	public static void openCamera() {

		// A camera already held (the lit torch among them) is kept, so its state can be read.
		if (camera == null)
			camera = Camera.open();
	}

	/**
	 * Steps silent to vibrate, vibrate to normal, and normal or any other value to silent, then
	 * returns the mode it set. For example, a phone on vibrate ends up normal and
	 * RINGER_MODE_NORMAL is returned.
	 */
	public static int cycleRingerMode(Context context) {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		int currentMode = audioManager.getRingerMode();

		if (currentMode == AudioManager.RINGER_MODE_SILENT) {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			return AudioManager.RINGER_MODE_VIBRATE;
		} else if (currentMode == AudioManager.RINGER_MODE_VIBRATE) {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			return AudioManager.RINGER_MODE_NORMAL;
		} else {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			return AudioManager.RINGER_MODE_SILENT;
		}
	}

	/**
	 * Any flash mode other than off counts as on, but only if the device lists flash modes. Any
	 * exception reads as off. Only a camera this class holds can be lit, so none is opened here.
	 */
	public static boolean isFlashOn() {
		boolean isTorchOn = false;
		try {
			if (camera != null) {
				Camera.Parameters params = camera.getParameters();
				if (params != null) {
					List<String> availableModes = params
							.getSupportedFlashModes();
					String flashMode = params.getFlashMode();

					if (availableModes != null
							&& !Camera.Parameters.FLASH_MODE_OFF
									.equals(flashMode)) {
						isTorchOn = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isTorchOn;
	}

	public static boolean isAutoRotateDisabled(Context context) {
		// Starts at true so a failed read, such as the setting being missing, reports auto-rotate
		// as disabled.
		boolean isDisabled = true;

		try {
			// A stored 0 means rotation is off; any non-zero value counts as on.
			isDisabled = !(Settings.System.getInt(context.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION) != 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isDisabled;
	}

	// Returns true if auto-rotate is disabled after toggling
	public static boolean toggleAutoRotate(Context context) {
		boolean isDisabled = false;

		// Writes the opposite of the current reading: 1 enables rotation and 0 disables it. putInt
		// is not inside a try, so its exceptions reach the caller.
		if (isAutoRotateDisabled(context)) {
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 1);
		} else {
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0);
			isDisabled = true;
		}

		return isDisabled;
	}

	// Mobile data state is only reachable through hidden methods, accessed via reflection
	public static boolean isMobileDataEnabled(Context context) {
		boolean isEnabled = false;

		// Build.VERSION.SDK holds the API level as a string. Below 21 the hidden pair is looked up
		// on ConnectivityManager; from 21 on it is looked up on TelephonyManager.
		if (Integer.parseInt(Build.VERSION.SDK) < 21) {
			ConnectivityManager telephonyService = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			try {
				Method getMobileDataEnabledMethod = telephonyService.getClass().getMethod("getMobileDataEnabled");
				telephonyService.getClass().getMethod("setMobileDataEnabled", Boolean.TYPE);
				
				// Any exception leaves isEnabled at false, including a missing method or a null
				// result failing to unbox.
				isEnabled = (Boolean) getMobileDataEnabledMethod.invoke(telephonyService);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			try {
				Method getDataEnabledMethod = telephonyService.getClass().getMethod("getDataEnabled");
				telephonyService.getClass().getMethod("setDataEnabled", Boolean.TYPE);
				
				isEnabled = (Boolean) getDataEnabledMethod.invoke(telephonyService);
				
			} catch (Exception e) {
				e.printStackTrace();
			}				
		}
		
		
		return isEnabled;
	}

	/**
	 * Returns the state it asked for, not a fresh reading. Because enable and disable swallow
	 * failures, true can come back while data stays off.
	 */
	public static boolean toggleMobileData(Context context) {
		boolean isOn = false;

		if (isMobileDataEnabled(context)) {
			disableMobileData(context);
			isOn = false;
		} else {
			enableMobileData(context);
			isOn = true;
		}

		return isOn;
	}

	public static void disableMobileData(Context context) {
		if (Integer.parseInt(Build.VERSION.SDK) < 21) {
			final ConnectivityManager telephonyService = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			try {
				Method getMobileDataEnabledMethod = telephonyService.getClass().getMethod("getMobileDataEnabled");
				Method setMobileDataEnabledMethod = telephonyService.getClass().getMethod("setMobileDataEnabled", Boolean.TYPE);
				
				((Boolean) getMobileDataEnabledMethod.invoke(telephonyService)).booleanValue();
				// The setter runs only if every step before it in this try completed without
				// throwing. Any failure is printed and the data state is left as it was.
				setMobileDataEnabledMethod.invoke(telephonyService, false);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			final TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			try {
				Method getDataEnabledMethod = telephonyService.getClass().getMethod("getDataEnabled");
				Method setDataEnabledMethod = telephonyService.getClass().getMethod("setDataEnabled", Boolean.TYPE);
				
				((Boolean) getDataEnabledMethod.invoke(telephonyService)).booleanValue();
				setDataEnabledMethod.invoke(telephonyService, false);
				
			} catch (Exception e) {
				e.printStackTrace();
			}				
		}

	}

	/**
	 * Mirrors disableMobileData, passing true to the same setter chosen by API level.
	 */
	public static void enableMobileData(Context context) {
		if (Integer.parseInt(Build.VERSION.SDK) < 21) {
			final ConnectivityManager telephonyService = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			try {
				Method getMobileDataEnabledMethod = telephonyService.getClass().getMethod("getMobileDataEnabled");
				Method setMobileDataEnabledMethod = telephonyService.getClass().getMethod("setMobileDataEnabled", Boolean.TYPE);
				
				((Boolean) getMobileDataEnabledMethod.invoke(telephonyService)).booleanValue();
				setMobileDataEnabledMethod.invoke(telephonyService, true);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			final TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			try {
				Method getDataEnabledMethod = telephonyService.getClass().getMethod("getDataEnabled");
				Method setDataEnabledMethod = telephonyService.getClass().getMethod("setDataEnabled", Boolean.TYPE);
				
				((Boolean) getDataEnabledMethod.invoke(telephonyService)).booleanValue();
				setDataEnabledMethod.invoke(telephonyService, true);
				
			} catch (Exception e) {
				e.printStackTrace();
			}				
		}
	}
	
	/**
	 * Lights the torch without checking whether it is already lit, and keeps the camera and wake
	 * lock held afterwards. toggleFlashlight is the path that turns the light off and releases
	 * them.
	 */
	public static void turnOnFlashlight(Context context) {
		try {
			openCamera();

			Camera.Parameters parameters = camera.getParameters();
			List<String> availableModes = parameters
					.getSupportedFlashModes();

			// Prefers torch mode, then flash-on. A list with entries but neither mode leaves the
			// flash mode unchanged. A null or empty list still gets torch mode.
			if (availableModes != null && availableModes.size() > 0)
			{
				if (availableModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				} else if (availableModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				}
			}
			else
			{
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);	
			}

			camera.setParameters(parameters);
			// startPreview needs a preview target. A SurfaceTexture on texture name 0 supplies one
			// without drawing anything on screen.
			camera.setPreviewTexture(new SurfaceTexture(0));
			camera.startPreview();

			// The partial wake lock keeps the CPU running after the screen turns off. It is
			// created once, tagged with the package name, and reused while non-null.
			if (wakeLock == null) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						context.getPackageName());

			}

			// The isHeld check keeps a second acquire from stacking on the reference-counted lock,
			// which would then need two releases.
			if (!wakeLock.isHeld())
				wakeLock.acquire();

		} catch (Exception e) {
			e.printStackTrace();
		} 
	}	

	public static void toggleFlashlight(final Context context) {
		try {
			// The camera is opened before isFlashOn so that the check reads this instance. If
			// Camera.open throws because the camera is busy, the catch leaves both fields
			// unchanged.
			openCamera();

			Camera.Parameters parameters = camera.getParameters();

			// Any non-off flash mode on the held camera counts as lit. This branch then turns the
			// light off and frees the camera and wake lock.
			if (isFlashOn()) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

				camera.setParameters(parameters);
				camera.stopPreview();
				camera.release();
				// Cleared so the next openCamera opens the camera again.
				camera = null;

				if (wakeLock != null) {
					if (wakeLock.isHeld())
						wakeLock.release();

					wakeLock = null;
				}
			} else {
				// Same mode choice as turnOnFlashlight: torch first, then flash-on, and torch when
				// no modes are listed.
				List<String> availableModes = parameters
						.getSupportedFlashModes();

				if (availableModes != null && availableModes.size() > 0)
				{
					if (availableModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					} else if (availableModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
					}
				}
				else
				{
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);	
				}

				camera.setParameters(parameters);
				camera.setPreviewTexture(new SurfaceTexture(0));
				camera.startPreview();

				if (wakeLock == null) {
					PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

					wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
							context.getPackageName());

				}

				if (!wakeLock.isHeld())
					wakeLock.acquire();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	public static boolean isWifiEnabled(Context context) {
		WifiManager mainWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		return mainWifi.isWifiEnabled();
	}	

	/**
	 * Returns the state it requested, taken from the branch rather than from setWifiEnabled or a
	 * fresh reading.
	 */
	public static boolean toggleWifi(Context context) {
		boolean wifiOn = false;
		WifiManager mainWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		if (mainWifi.isWifiEnabled()) {
			mainWifi.setWifiEnabled(false);
			wifiOn = false;
		} else {
			mainWifi.setWifiEnabled(true);
			wifiOn = true;
		}

		return wifiOn;
	}	
	
	public static boolean hasFlashSupport(Context context) {
		boolean hasSupport = false;

		// Checks each reported system feature for the FEATURE_CAMERA_FLASH name and stops at the
		// first match; no match gives false. Calling equals on the constant keeps entries with a
		// null name, such as the OpenGL ES entry, from throwing.
		FeatureInfo[] availableFeatures = context.getPackageManager().getSystemAvailableFeatures();

		for (FeatureInfo info : availableFeatures) {
			if (PackageManager.FEATURE_CAMERA_FLASH.equals(info.name)) {
				hasSupport = true;
				break;
			}
		}

		return hasSupport;
	}	
}
