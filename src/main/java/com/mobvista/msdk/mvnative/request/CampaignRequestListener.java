/*
 * Turns a finished server reply into callbacks for subclasses. The type field picks whether the
 * JSON must carry ads (0) or frames (1). For those two types, a status of 1 plus a non-empty list
 * reaches the success callback, and other outcomes go to onLoadFailed. c() stamps startTime, which
 * a(Object) later subtracts to report the load time, so c() has to run before the reply arrives.
 */
package com.mobvista.msdk.mvnative.request;

import com.mobvista.msdk.base.b.b.a.a_2;
import com.mobvista.msdk.base.entity.CampaignUnit;
import com.mobvista.msdk.base.utils.e;
import com.mobvista.msdk.out.Frame;

import java.util.List;

import org.json.JSONObject;

public abstract class CampaignRequestListener extends a_2 {
    /**
     * Only 0 and 1 are handled; for any other value a(Object) makes no callback at all.
     */
    private int type;
    private long startTime;

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public abstract void onCampaignLoaded(CampaignUnit campaignUnit);

    public abstract void onFramesLoaded(List<Frame> list);

    public abstract void onLoadFailed(int i, String str);

    public void onRequestTime(long loadTime) {
    }

    @Override
    public final void a(Object o) {
        JSONObject objResponse = (JSONObject) o;
        int status;
        // Type 0 expects ads in the response, type 1 expects frames
        if (this.type == 0) {
            e.b("", "content = " + objResponse);
            status = objResponse.optInt("status");
            if (1 == status) {
                // Reported before parsing, so it fires even when onLoadFailed follows. If c()
                // never ran, startTime is 0 and the value is the whole epoch time in milliseconds.
                onRequestTime(System.currentTimeMillis() - this.startTime);
                CampaignUnit unit = CampaignUnit.parseCampaignUnit(objResponse.optJSONObject("data"));
                // A status of 1 can still end in onLoadFailed, which then receives 1 as its code.
                if (unit == null || unit.getAds() == null || unit.getAds().size() <= 0) {
                    onLoadFailed(status, objResponse.optString("msg"));
                } else {
                    onCampaignLoaded(unit);
                }
            } else {
                onLoadFailed(status, objResponse.optString("msg"));
            }
        } else if (this.type == 1) {
            e.b("", "content frames = " + objResponse);
            status = objResponse.optInt("status");
            if (1 == status) {
                onRequestTime(System.currentTimeMillis() - this.startTime);
                CampaignUnit unit = CampaignUnit.parseCampaignUnit(objResponse.optJSONObject("data"));
                if (unit == null || unit.getListFrames() == null || unit.getListFrames().size() <= 0) {
                    onLoadFailed(status, objResponse.optString("msg"));
                } else {
                    onFramesLoaded(unit.getListFrames());
                }
            } else {
                onLoadFailed(status, objResponse.optString("msg"));
            }
        }
    }

    @Override
    public final void a(int errorCode) {
        e.d("", "errorCode = " + errorCode);
        onLoadFailed(errorCode, c(errorCode));
    }

    @Override
    public final void c() {
        super.c();
        this.startTime = System.currentTimeMillis();
    }
}
