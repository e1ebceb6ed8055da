// Stand-in for the Mobvista ad SDK's device-info helper: each value read from the device.
package com.mobvista.msdk.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.TimeZone;

public class b_2 {
    private static PackageInfo packageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String operator(int from, int to) {
        Context context = com.mobvista.msdk.base.c.a_2.c().getContext();
        if (context == null) {
            return "";
        }
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = manager == null ? null : manager.getNetworkOperator();
        // A 3-digit MCC, then a 2- or 3-digit MNC: five or six digits in all.
        return operator == null || operator.length() < 5 ? "" : operator.substring(from, Math.min(to, operator.length()));
    }

    /** Mobile country code. */
    public static String a() {
        return operator(0, 3);
    }

    /** Mobile network code. */
    public static String b() {
        return operator(3, 6);
    }

    public static String c() {
        return Build.MODEL;
    }

    public static String d() {
        return Build.BRAND;
    }

    public static String e() {
        String agent = System.getProperty("http.agent");
        return agent == null ? "" : agent;
    }

    public static String f() {
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.ENGLISH);
    }

    /** The advertising id comes from Google Play services, which are not here. */
    public static String i() {
        return "";
    }

    /** Device id: not readable without the phone permission, which the app does not ask. */
    public static String b(Context context) {
        return "";
    }

    public static String d(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String f(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static int g(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /** MAC address: Android hides it from apps. */
    public static String h(Context context) {
        return "";
    }

    public static int i(Context context) {
        PackageInfo info = packageInfo(context, context.getPackageName());
        return info == null ? 0 : info.versionCode;
    }

    public static String j(Context context) {
        PackageInfo info = packageInfo(context, context.getPackageName());
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int k(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int l(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String m(Context context) {
        return context.getPackageName();
    }

    /** 9 for Wi-Fi, the mobile subtype otherwise, 0 with no network. */
    public static int o(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 9 : info.getSubtype();
    }

    public static String p(Context context) {
        PackageInfo info = packageInfo(context, "com.android.vending");
        return info == null || info.versionName == null ? "" : info.versionName;
    }
}
