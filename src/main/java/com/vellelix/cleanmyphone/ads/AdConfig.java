/*
 * Loads the ad configuration JSON and hands its "control" object to a series of apply methods, in
 * this order: base, banner, interstitial, native, reward, fullscreen, unlock, install. The JSON
 * comes from a copy cached in preferences under "ad_config_json", or else from a bundled asset
 * named "config". load always returns a new AdConfig, whatever happens during parsing.
 */
package com.vellelix.cleanmyphone.ads;

import android.content.Context;
import android.text.TextUtils;

import com.vellelix.cleanmyphone.utils.FileUtils;
import com.vellelix.cleanmyphone.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig {
    /**
     * Set to true by the first initialize call; nothing in this class resets it.
     */
    public static boolean initialized = false;

    public static void initialize(Context context) {
        if (!initialized) {
            initialized = true;
        }
    }

    /**
     * Reads the cached ad config, falling back to the bundled "config" file
     * when nothing is cached or the cached response code is not 200.
     */
    public static AdConfig load(Context context) {
        AdConfig config = new AdConfig();
        // getStringOrEmpty lets the isEmpty check below treat a missing cache entry and an empty
        // one the same way.
        String json = PreferenceUtils.getStringOrEmpty(context, "ad_config_json");
        if (TextUtils.isEmpty(json)) {
            json = FileUtils.readAssetText(context, "config");
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optInt returns 0 for a missing key, so a cached payload without "code" also falls
            // back. The bundled asset is then used as is, whatever its own code.
            if (jsonObject.optInt("code") != 200) {
                json = FileUtils.readAssetText(context, "config");
                jsonObject = new JSONObject(json);
            }
            // optJSONObject yields null when "control" is missing or is not an object, and that
            // null is passed to every apply method.
            JSONObject controlObject = jsonObject.optJSONObject("control");
            applyBaseControl(context, controlObject);
            applyBannerControl(context, controlObject);
            applyInterstitialControl(context, controlObject);
            applyNativeControl(context, controlObject);
            applyRewardControl(context, controlObject);
            applyFullscreenControl(context, controlObject);
            applyUnlockControl(context, controlObject);
            applyInstallControl(context, controlObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return config;
    }

    public static void applyBaseControl(Context context, JSONObject controlObject) {
    }

    public static void applyInstallControl(Context context, JSONObject controlObject) {
    }

    public static void applyUnlockControl(Context context, JSONObject controlObject) {
    }

    public static void applyFullscreenControl(Context context, JSONObject controlObject) {

    }

    public static void applyRewardControl(Context context, JSONObject controlObject) {

    }

    public static void applyNativeControl(Context context, JSONObject controlObject) {

    }

    public static void applyInterstitialControl(Context context, JSONObject controlObject) {

    }

    public static void applyBannerControl(Context context, JSONObject controlObject) {

    }

}
