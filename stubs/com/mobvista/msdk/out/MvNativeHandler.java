// Stand-in for the Mobvista ad SDK's native ad handler. There is no ad server here: a load builds
// the request's parameters with DeviceInfoRequest and hands the answer to a CampaignRequestListener,
// as the SDK does. The answer is "no ad", unless a test has handed the stand-in the ads of the unit
// with offerCampaigns. A registered view reports its clicks to the listener.
package com.mobvista.msdk.out;

import android.content.Context;
import android.view.View;

import com.mobvista.msdk.base.entity.CampaignUnit;
import com.mobvista.msdk.mvnative.request.CampaignRequestListener;
import com.mobvista.msdk.mvnative.request.DeviceInfoRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MvNativeHandler {
    private static final Map<String, String> offered = new HashMap<String, String>();
    private static String lastRequest;

    private final Map<String, Object> properties;
    private final Context context;
    private final List<Template> templates = new ArrayList<Template>();
    private NativeAdListener adListener;

    public MvNativeHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
        this.context = context;
    }

    /**
     * A test's own call: the next loads of this unit are answered with this "data" part, such as
     * {"ads":[...]} (null takes it back).
     */
    public static synchronized void offerCampaigns(String unitId, String data) {
        if (data == null) {
            offered.remove(unitId);
        } else {
            offered.put(unitId, data);
        }
    }

    /** The query that the last load would have sent to the ad server. */
    public static synchronized String lastRequest() {
        return lastRequest;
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

    /**
     * This stub drops the listener, so none of its redirection, download or loading callbacks ever
     * runs, whereas the SDK keeps it and reports a click's redirection through it.
     */
    public void setTrackingListener(NativeTrackingListener listener) {
    }

    public void load() {
        String data;
        synchronized (MvNativeHandler.class) {
            data = offered.get(String.valueOf(properties.get("unit_id")));
            lastRequest = new DeviceInfoRequest(context).params().toString();
        }
        final int adNum = properties.get("ad_num") instanceof Integer ? (Integer) properties.get("ad_num") : 1;
        CampaignRequestListener answer = new CampaignRequestListener() {
            @Override
            public void onCampaignLoaded(CampaignUnit unit) {
                if (adListener != null) {
                    List<Campaign> ads = unit.getAds();
                    adListener.onAdLoaded(new ArrayList<Campaign>(ads.subList(0, Math.min(adNum, ads.size()))),
                            templates.isEmpty() ? 2 : templates.get(0).id);
                }
            }

            @Override
            public void onFramesLoaded(List<Frame> frames) {
                if (adListener != null) {
                    adListener.onAdFramesLoaded(frames);
                }
            }

            @Override
            public void onLoadFailed(int code, String message) {
                if (adListener != null) {
                    adListener.onAdLoadError(message);
                }
            }
        };
        answer.setType(0);
        answer.c();
        // In this stub the listener's callbacks run on the calling thread before load() returns,
        // whereas the SDK answers only after its request to the ad server comes back.
        try {
            answer.a(data == null ? new JSONObject().put("status", 0).put("msg", "no ad")
                    : new JSONObject().put("status", 1).put("data", new JSONObject(data)));
        } catch (JSONException e) {
            answer.a(-1);
        }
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
