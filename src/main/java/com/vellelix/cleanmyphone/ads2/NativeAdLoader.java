/*
 * Wraps the MobVista native ad SDK to preload and load native ad campaigns for a unit id and to
 * bind views for clicks. loadNative builds a handler from the unit's properties. On an error or
 * empty result on the first attempt, it retries once with the unit from PlacementCodes.mapToNext;
 * after any load callback it preloads that same unit for the next request. The newest handler is
 * kept in one field, which registerView and destroy use. Results reach callers through the three
 * listener interfaces.
 */
package com.vellelix.cleanmyphone.ads2;

import android.content.Context;
import android.view.View;

import com.vellelix.cleanmyphone.utils.DebugLog;
import com.vellelix.cleanmyphone.utils.PlacementCodes;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvNativeHandler;
import com.mobvista.msdk.out.PreloadListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAdLoader {
    private static final String tag = "AdFactory";
    
    private Context context;
    /**
     * Replaced on every loadNative call, including the fallback retry, so destroy and registerView
     * reach only the latest handler; it stays null before any load.
     */
    private MvNativeHandler nativeHandler;
    
    public NativeAdLoader(Context context) {
        this.context = context;
    }
    
    public void destroy() {
        if (nativeHandler != null) {
            nativeHandler.release();
        }
    }
    
    public void registerView(View view, List<View> views, Campaign campaign) {
        if (nativeHandler != null) {
            nativeHandler.registerView(view, views, campaign);
        }
    }
    
    /**
     * The shorter overloads default to one ad and no callback.
     */
    public void preload(String unitId) {
        preload(unitId, 1, null);
    }
    
    public void preload(String unitId, int adNum) {
        preload(unitId, adNum, null);
    }
    
    public void preload(String unitId, PreloadCallback callback) {
        preload(unitId, 1, callback);
    }
    
    /**
     * Builds the parameter map for sdk.preload: layout type 0, unit id, ad count, a template
     * string from one Template(2, adNum), image preloading on, and the result listener. The
     * outcome arrives only through that listener, and callback may be null.
     */
    public void preload(final String unitId, int adNum, final PreloadCallback callback) {
        DebugLog.logDebug(tag, "unitId:" + unitId);
        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("layout_type", 0);
        map.put("unit_id", unitId);
        map.put("ad_num", adNum);
        List<MvNativeHandler.Template> list = new ArrayList<MvNativeHandler.Template>();
        MvNativeHandler.Template template = new MvNativeHandler.Template(2, adNum);
        list.add(template);
        String string = MvNativeHandler.getTemplateString(list);
        map.put("native_info", string);
        map.put("isPreloadImg", Boolean.valueOf(true));
        PreloadListener preloadListener = new PreloadListener() {

            @Override
            public void onPreloadFaild(String msg) {
                DebugLog.logDebug(tag, "onPreloadFaild:" + unitId + "||errorMsg: " + msg);
                if (callback != null) {
                    callback.onFail(msg);
                }
            }

            @Override
            public void onPreloadSucceed() {
                DebugLog.logDebug(tag, "onPreloadSucceed:" + unitId);
                if (callback != null) {
                    callback.onSuccess();
                }
            }
            
        };
        // The SDK receives the listener inside the parameter map, not as a separate argument.
        map.put("preload_result_listener", preloadListener);
        sdk.preload(map);
    }
    
    /**
     * These overloads start a first attempt, so one fallback retry is allowed; adNum defaults to
     * 1.
     */
    public void loadNative(String unitId, NativeLoadListener listener) {
        loadNative(unitId, true, 1, listener, null);
    }
    
    public void loadNative(String unitId, int adNum, NativeLoadListener listener) {
        loadNative(unitId, true, adNum, listener, null);
    }
    
    public void loadNative(String unitId, NativeLoadListener listener, RedirectionListener redirectListener) {
        loadNative(unitId, true, 1, listener, redirectListener);
    }
    
    // On the first attempt a failure or empty result retries once with the fallback unit
    public void loadNative(final String unitId, final boolean first, final int adNum,
            final NativeLoadListener listener, final RedirectionListener redirectListener) {
        DebugLog.logError(tag, "loadNative: " + unitId);
        // The unit's base properties are fetched and then ad_num is overridden with the requested
        // count.
        Map<String, Object> nativeParams = MvNativeHandler.getNativeProperties(unitId);
        nativeParams.put("ad_num", adNum);
        
        nativeHandler = new MvNativeHandler(nativeParams, context);
        // Same template type and count as preload uses, so a preloaded ad can serve this request.
        nativeHandler.addTemplate(new MvNativeHandler.Template(2, adNum));
        nativeHandler.setAdListener(new MvNativeHandler.NativeAdListener() {
            @Override
            public void onAdLoadError(String message) {
                DebugLog.logError(tag, "onAdLoadError: " + message);
                // Trace: unit A fails with first=true, so mapToNext(A) is tried with first=false.
                // If that also fails, the listener gets the message, and no third attempt is made.
                if (first) {
                    loadNative(PlacementCodes.mapToNext(unitId), false, adNum, listener, redirectListener);
                } else {
                    if (listener != null) {
                        listener.onError(message);
                    }
                }
            }
            
            @Override
            public void onAdLoaded(List<Campaign> campaigns, int templateType) {
                DebugLog.logError(tag, "onAdLoaded first: " + first);
                // Runs even when the list is empty, and uses the unit id of whichever attempt got
                // this callback.
                preload(unitId);
                
                // A null or empty list is treated like a load error and takes the same fallback
                // path.
                if(campaigns!=null && campaigns.size()>0){
                    if (listener != null) {
                        listener.onLoaded(campaigns, templateType);
                    }
                } else {
                    if (first) {
                        loadNative(PlacementCodes.mapToNext(unitId), false, adNum, listener, redirectListener);
                    } else if (listener != null) {
                        listener.onError("onAdLoadError: no ad");
                    }
                }
            }

            @Override
            public void onAdFramesLoaded(List<Frame> frames) {
                DebugLog.logError(tag, "onAdFramesLoaded");
            }

            @Override
            public void onAdClick(Campaign campaign) {
                DebugLog.logError(tag, "onAdClick");
                if (listener != null) {
                    listener.onClick(campaign);
                }
            }
        });
        nativeHandler.setTrackingListener(new MvNativeHandler.NativeTrackingListener() {
            @Override
            public void onDownloadStart(Campaign campaign) {
                DebugLog.logError(tag, "onDownloadStart");
            }

            @Override
            public void onDownloadProgress(int progress) {
                DebugLog.logError(tag, "onDownloadProgress:" + progress);
            }

            @Override
            public boolean onInterceptDefaultLoadingDialog() {
                DebugLog.logError(tag, "onInterceptDefaultLoadingDialog");
                // Returning false leaves the SDK's default loading dialog alone.
                return false;
            }

            @Override
            public void onShowLoading(Campaign campaign) {
                DebugLog.logError(tag, "onShowLoading");
            }

            @Override
            public void onRedirectionFailed(Campaign campaign, String url) {
                DebugLog.logError(tag, "onRedirectionFailed");
            }

            @Override
            public void onDismissLoading(Campaign campaign) {
                DebugLog.logError(tag, "onDismissLoading");
            }

            @Override
            public void onDownloadFinish(Campaign campaign) {
                DebugLog.logError(tag, "onDownloadFinish");
            }

            @Override
            public void onStartRedirection(Campaign campaign, String url) {
                DebugLog.logError(tag, "onStartRedirection");
            }

            @Override
            public void onFinishRedirection(Campaign campaign, String url) {
                DebugLog.logError(tag, "onFinishRedirection");
                // Only a finished redirection is passed to callers; every other tracking event is
                // just logged.
                if (redirectListener != null) {
                    redirectListener.onRedirection(campaign, url);
                }
            }
        });
        // Loading is asynchronous; every outcome comes back through the listeners set above.
        nativeHandler.load();
    }
    
    /**
     * onLoaded always receives a non-empty list; onError comes only after the fallback attempt
     * also fails or returns nothing.
     */
    public interface NativeLoadListener {
        public void onLoaded(List<Campaign> campaigns, int templateType);
        public void onError(String error);
        public void onClick(Campaign campaign);
    }
    
    /**
     * Gets the campaign and its final URL when a redirection finishes.
     */
    public interface RedirectionListener {
        public void onRedirection(Campaign campaign, String url);
    }
    
    /**
     * Reports the outcome of a preload started with a callback.
     */
    public interface PreloadCallback {
        public void onSuccess();
        public void onFail(String error);
    }
}
