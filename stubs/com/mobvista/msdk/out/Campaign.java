// Stand-in for the Mobvista ad SDK's Campaign: one native ad, read from the ad server's JSON.
// Type 3 campaigns carry a Facebook NativeAd.
package com.mobvista.msdk.out;

import android.graphics.drawable.Drawable;

import com.facebook.ads.NativeAd;

import org.json.JSONObject;

public class Campaign {
    private String appName;
    private String appDesc;
    private String adCall;
    private String iconUrl;
    private String imageUrl;
    private int type;
    private Object nativead;
    private Drawable iconDrawable;
    private Drawable bigDrawable;

    public static Campaign parseCampaign(JSONObject json) {
        Campaign campaign = new Campaign();
        campaign.appName = json.optString("title");
        campaign.appDesc = json.optString("desc");
        campaign.adCall = json.optString("ctatext");
        campaign.iconUrl = json.optString("icon_url");
        campaign.imageUrl = json.optString("image_url");
        campaign.type = json.optInt("type", 1);
        if (campaign.type == 3) {
            campaign.nativead = new NativeAd(null, json.optString("unit_id"));
        }
        return campaign;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public String getAdCall() {
        return adCall;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getType() {
        return type;
    }

    public Object getNativead() {
        return nativead;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public Drawable getBigDrawable() {
        return bigDrawable;
    }
}
