// Stand-in for the Mobvista ad SDK's CampaignUnit: the "data" part of an ad server answer, with
// its "ads" and "frames" arrays.
package com.mobvista.msdk.base.entity;

import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CampaignUnit {
    private List<Campaign> ads;
    private List<Frame> listFrames;

    public static CampaignUnit parseCampaignUnit(JSONObject data) {
        if (data == null) {
            return null;
        }
        CampaignUnit unit = new CampaignUnit();
        JSONArray ads = data.optJSONArray("ads");
        if (ads != null) {
            unit.ads = new ArrayList<Campaign>();
            for (int i = 0; i < ads.length(); i++) {
                unit.ads.add(Campaign.parseCampaign(ads.optJSONObject(i)));
            }
        }
        JSONArray frames = data.optJSONArray("frames");
        if (frames != null) {
            unit.listFrames = new ArrayList<Frame>();
            for (int i = 0; i < frames.length(); i++) {
                Frame frame = new Frame();
                JSONArray frameAds = frames.optJSONObject(i).optJSONArray("ads");
                for (int j = 0; frameAds != null && j < frameAds.length(); j++) {
                    frame.getCampaigns().add(Campaign.parseCampaign(frameAds.optJSONObject(j)));
                }
                unit.listFrames.add(frame);
            }
        }
        return unit;
    }

    public List<Campaign> getAds() {
        return ads;
    }

    public List<Frame> getListFrames() {
        return listFrames;
    }
}
