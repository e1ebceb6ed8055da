// Stand-in for the Mobvista ad SDK's native ad handler. There is no ad server here: a load answers
// "no ad" through the listener, unless a test has handed the stand-in campaigns for the unit with
// offerCampaigns. A registered view reports its clicks to the listener.
package com.mobvista.msdk.out;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MvNativeHandler {
    private static final Map<String, List<Campaign>> offered = new HashMap<String, List<Campaign>>();

    private final Map<String, Object> properties;
    private final List<Template> templates = new ArrayList<Template>();
    private NativeAdListener adListener;

    public MvNativeHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
    }

    /** A test's own call: the next loads of this unit get these campaigns. */
    public static synchronized void offerCampaigns(String unitId, List<Campaign> campaigns) {
        if (campaigns == null) {
            offered.remove(unitId);
        } else {
            offered.put(unitId, campaigns);
        }
    }

    public static Map<String, Object> getNativeProperties(String unitId) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public static String getTemplateString(List<Template> templates) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < templates.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append("{\"id\":").append(templates.get(i).id)
                    .append(",\"ad_num\":").append(templates.get(i).adNum).append('}');
        }
        return sb.append(']').toString();
    }

    public void addTemplate(Template template) {
        templates.add(template);
    }

    public void setAdListener(NativeAdListener listener) {
        this.adListener = listener;
    }

    public void setTrackingListener(NativeTrackingListener listener) {
    }

    public void load() {
        List<Campaign> campaigns;
        synchronized (MvNativeHandler.class) {
            campaigns = offered.get(String.valueOf(properties.get("unit_id")));
        }
        if (adListener == null) {
            return;
        }
        if (campaigns == null || campaigns.isEmpty()) {
            adListener.onAdLoadError("no ad");
            return;
        }
        int adNum = properties.get("ad_num") instanceof Integer ? (Integer) properties.get("ad_num") : 1;
        List<Campaign> list = new ArrayList<Campaign>(campaigns.subList(0, Math.min(adNum, campaigns.size())));
        adListener.onAdLoaded(list, templates.isEmpty() ? 2 : templates.get(0).id);
    }

    public void registerView(View view, List<View> views, final Campaign campaign) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdClick(campaign);
                }
            }
        };
        if (views != null) {
            for (View v : views) {
                v.setOnClickListener(click);
            }
        } else if (view != null) {
            view.setOnClickListener(click);
        }
    }

    public void release() {
        adListener = null;
    }

    public static class Template {
        private final int id;
        private final int adNum;

        public Template(int id, int adNum) {
            this.id = id;
            this.adNum = adNum;
        }
    }

    public interface NativeAdListener {
        void onAdLoaded(List<Campaign> campaigns, int template);

        void onAdLoadError(String message);

        void onAdClick(Campaign campaign);

        void onAdFramesLoaded(List<Frame> frames);
    }

    public interface NativeTrackingListener {
        void onStartRedirection(Campaign campaign, String url);

        void onFinishRedirection(Campaign campaign, String url);

        void onRedirectionFailed(Campaign campaign, String url);

        void onDownloadStart(Campaign campaign);

        void onDownloadFinish(Campaign campaign);

        void onDownloadProgress(int progress);

        boolean onInterceptDefaultLoadingDialog();

        void onShowLoading(Campaign campaign);

        void onDismissLoading(Campaign campaign);
    }
}
