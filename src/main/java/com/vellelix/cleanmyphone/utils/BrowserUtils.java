/*
 * Builds a view intent for a URL and aims it at a browser activity on the device. getBrowserIntent
 * asks the package manager which activities handle a browsable http link. It picks the first
 * result whose package is in BROWSER_PACKAGES, falls back to the first result of any kind, and
 * leaves the target open when nothing resolves. openInBrowser starts whatever intent comes back.
 * Each intent has FLAG_ACTIVITY_NEW_TASK so that it can be started from a non-activity context.
 */
package com.vellelix.cleanmyphone.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class BrowserUtils {

    /**
     * Only membership matters here. The order of the query results decides which match wins, not
     * the order of this array.
     */
    public static String[] BROWSER_PACKAGES = {
        "com.android.browser", "com.oupeng.browser", 
        "com.qihoo.browser", "com.qihoo.androidbrowser",
        "com.tencent.mtt", "cn.miren.browser", "com.UCMobile", 
        "com.UCMobile.intl", "com.uc.browser", "com.android.chrome",
        "com.apc.browser","com.baidu.browser.apps","com.browser2345",
        "com.cplatform.android.cmsurfclient", "com.dolphin.browser.xf", 
        "com.feisuweb.browser","com.huohoubrowser", "com.ijinshan.browser", 
        "com.ijinshan.browser_fast", "com.iuumobile.browser",
        "com.layar", "com.mx.browser","com.mx.browser.free.mx200000006760",
        "com.ninesky.browsercn", "com.opera.browser.beta", 
        "com.oupeng.mini.android","com.opera.mini.android", 
        "com.skyfire.browser", "com.solo.browser", 
        "com.tiantianmini.android.browser", "com.wuzhoubrowser",
        "com.yuedong.browser", "mixiaba.com.Browser","org.mozilla.firefox", 
        "sogou.mobile.explorer", "com.roboo.explorer", 
        "com.baidu.browser.apps"
    };

    /**
     * Get browser intent.
     */
    public static Intent getBrowserIntent(Context context, String url) {
        Intent intent = null;

        // TextUtils.isEmpty is true for both null and "", so either one returns null.
        if (!TextUtils.isEmpty(url)) {
            Intent i = new Intent(Intent.ACTION_VIEW);

            i.addCategory(Intent.CATEGORY_BROWSABLE);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            // The probe uses a bare http URI rather than the caller's URL, so the query finds apps
            // that open web links in general.
            i.setDataAndType(Uri.parse("http://"), null);

            final List<ResolveInfo> list = context.getPackageManager()
                    .queryIntentActivities(i,
                            PackageManager.GET_INTENT_FILTERS);

            if (list.size() > 0) {
                boolean isBrowserExists = false;

                // Example: for results [an unlisted package, com.android.browser], the first is
                // skipped and the second is chosen with its own activity class.
                for (int j = 0; j < list.size(); j++) {
                    ActivityInfo resolveInfo = list.get(j).activityInfo;

                    String packageName = resolveInfo.packageName;
                    if (isKnownBrowser(packageName)) {
                        String className = resolveInfo.name;
                        intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Naming the exact activity makes this an explicit intent, so no chooser
                        // is shown.
                        intent.setClassName(packageName, className);
                        isBrowserExists = true;
                        break;
                    }
                }

                // None of the results was a listed package, so the first resolved activity is used
                // anyway.
                if (!isBrowserExists) {
                    ActivityInfo resolveInfo = list.get(0).activityInfo;
                    String packageName = resolveInfo.packageName;
                    String className = resolveInfo.name;

                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClassName(packageName, className);
                }
            } else {
                // Nothing claimed the probe, so the intent stays implicit and the system resolves
                // it when it is started.
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }

        return intent;
    }

    /**
     * Check if browser is known.
     */
    public static boolean isKnownBrowser(String packName) {
        // Exact, case-sensitive comparison with equals on packName, so packName must not be null.
        boolean isKnown = false;

        for (int k = 0; k < BROWSER_PACKAGES.length; k++) {
            if (packName.equals(BROWSER_PACKAGES[k])) {
                isKnown = true;
                break;
            }
        }

        return isKnown;
    }

    public static void openInBrowser(Context context, String url) {
        // No intent is made for a null or empty URL, and then nothing is opened.
        Intent intent = getBrowserIntent(context, url);
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
