/*
 * Fills the request header map with app, device, network and locale values read through b_2, then
 * may add one dvi entry built from device identifiers and location. Numeric values become strings
 * by concatenating with an empty string, and the screen entry joins two values with an x.
 */
package com.mobvista.msdk.mvnative.request;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.mobvista.msdk.base.b.b.l;
import com.mobvista.msdk.base.utils.b_2;

import org.json.JSONObject;

public final class DeviceInfoRequest extends com.mobvista.msdk.base.b.b.a_2 {

    public DeviceInfoRequest(Context context) {
        super(context, 0);
    }

    @Override
    protected final void a(l headers) {
        headers.a("platform", "1");
        headers.a("os_version", Build.VERSION.RELEASE);
        headers.a("package_name", b_2.m(this.a));
        headers.a("app_version_name", b_2.j(this.a));
        headers.a("app_version_code", "" + b_2.i(this.a));
        headers.a("orientation", "" + b_2.g(this.a));
        headers.a("model", b_2.c());
        headers.a("brand", b_2.d());
        headers.a("gaid", b_2.i());
        headers.a("mnc", b_2.b());
        headers.a("mcc", b_2.a());
        headers.a("network_type", "" + b_2.o(this.a));
        headers.a("language", b_2.f(this.a));
        headers.a("timezone", b_2.f());
        headers.a("useragent", b_2.e());
        headers.a("sdk_version", "MAL_7.6.50");
        headers.a("gp_version", b_2.p(this.a));
        // For example, 1080 and 1920 give 1080x1920.
        headers.a("screen_size", b_2.k(this.a) + "x" + b_2.l(this.a));
        com.mobvista.msdk.b.b_2.a();
        // The setting is looked up with the key from a_2.c().k(). A null setting skips the whole
        // dvi block, and the headers above are kept.
        com.mobvista.msdk.b.a_2 setting = com.mobvista.msdk.b.b_2.b(com.mobvista.msdk.base.c.a_2.c().k());
        if (setting != null) {
            // Device identifiers and location are only sent when the app setting allows them
            JSONObject dvObj = new JSONObject();
            String dvStr;
            try {
                // Each flag is compared to exactly 1, so any other value leaves its keys out.
                if (setting.h() == 1) {
                    dvObj.put("imei", b_2.b(this.a));
                    dvObj.put("mac", b_2.h(this.a));
                }
                if (setting.i() == 1) {
                    dvObj.put("android_id", b_2.d(this.a));
                }
                if (setting.A() == 1) {
                    Location location = com.mobvista.msdk.base.c.a_2.c().h();
                    // With no known location the coordinate keys are absent. dvStr briefly holds
                    // the latitude here and is later reused for the encoded result.
                    if (location != null) {
                        dvStr = "" + location.getLatitude();
                        String lang = "" + location.getLongitude();
                        String times = "" + location.getTime();
                        String accuracy = "" + location.getAccuracy();
                        String gpsType = location.getProvider();
                        dvObj.put("lat", dvStr);
                        dvObj.put("lng", lang);
                        dvObj.put("gpst", times);
                        dvObj.put("gps_accuracy", accuracy);
                        dvObj.put("gps_type", gpsType);
                    }
                }
                // Even with no flag set the object serializes as {}, so the a_2.a step still runs
                // and dvi can still be sent.
                if (!TextUtils.isEmpty(dvObj.toString())) {
                    dvStr = com.mobvista.msdk.base.utils.a_2.a(dvObj.toString());
                    if (!TextUtils.isEmpty(dvStr)) {
                        headers.a("dvi", dvStr);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
