// Stand-in for the Mobvista ad SDK's entry point. There is no ad server here: init keeps the app
// id, and a preload reports through its listener that no ad came.
package com.mobvista.msdk;

import android.content.Context;

import com.mobvista.msdk.out.PreloadListener;

import java.util.HashMap;
import java.util.Map;

public class MobVistaSDK {
    private String appId;

    public Map<String, String> getMVConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> configuration, Context context) {
        appId = configuration.get("appId");
        com.mobvista.msdk.base.c.a_2.c().init(context, appId);
    }

    public void preload(Map<String, Object> properties) {
        Object listener = properties.get("preload_result_listener");
        if (listener instanceof PreloadListener) {
            ((PreloadListener) listener).onPreloadFaild("no ad");
        }
    }
}
