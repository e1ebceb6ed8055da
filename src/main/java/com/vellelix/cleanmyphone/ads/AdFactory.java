/*
 * Wraps the Mobvista native-ad SDK. preloadNative builds a property map and asks the global SDK
 * instance to cache ads for a unit. loadNative creates an MvNativeHandler, attaches load and
 * tracking listeners, and starts a load; results come back through the NativeLoadListener and
 * PreloadCallback interfaces declared here. Each loadNative call replaces the stored handler, so
 * registerView and release act on the latest load, which may be a fallback unit's load. Every
 * onAdLoaded event starts a preload of the same unit.
 */
package com.vellelix.cleanmyphone.ads;

import android.content.Context;
import android.view.View;

import com.vellelix.cleanmyphone.utils.DebugLog;
import com.vellelix.cleanmyphone.utils.PlacementCodes;
import com.google.android.gms.ads.NativeExpressAdView;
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

public class AdFactory {

    private static final String TAG = "AdFactory";
    /**
     * Handler from the most recent loadNative call, or null before the first one. registerView and
     * release check it for that reason.
     */
    private MvNativeHandler nativeHandler;
    private Context context;

    public AdFactory(Context context) {
        this.context = context;
    }

    public void release(){
        if(nativeHandler!=null){
            nativeHandler.release();
        }
    }

    /**
     * Does nothing before the first loadNative call. After a fallback it registers with the
     * fallback unit's handler, not the first one.
     */
    public void registerView(View view, List<View> list,Campaign campaign){
        if(nativeHandler!=null){
            nativeHandler.registerView(view, list,campaign);
        }
    }

    /**
     * Optional receiver for preloadNative; its methods relay the SDK's preload success or failure
     * message.
     */
    public interface PreloadCallback{
        void onPreloadSucceed();
        void onPreloadFailed(String message);
    }

    /**
     * Receiver for loadNative results. Within this class only onAdsLoaded, onAdClicked and
     * onAdLoadError are ever called.
     */
    public interface NativeLoadListener{
        void onExpressAdLoaded(NativeExpressAdView adView);
        void onAdsLoaded(List<Campaign> list,int template);
        void onAdClicked(Campaign campaign);
        void onAdLoadError(String message);
        void onAdLoaded();
    }

    /**
     * These overloads default adNum to 1 and the callback to null; the loadNative overloads also
     * set canFallback to true.
     */
    public void preloadNative(String unitId){
        preloadNative(unitId, 1, null);
    }

    public void preloadNative(String unitId, int adNum){
        preloadNative(unitId, adNum, null);
    }

    public void preloadNative(String unitId, PreloadCallback callback){
        preloadNative(unitId, 1, callback);
    }

    public void loadNative(String unitId, NativeLoadListener listener){
        loadNative(unitId, true, 1, listener);
    }

    public void loadNative(String unitId, int adNum, NativeLoadListener callback){
        loadNative(unitId, true, adNum, callback);
    }

    /**
     * Requests a single template of type 2 sized to adNum, serialized into native_info, and asks
     * for images to be preloaded. The listener logs the result and forwards it only when a
     * callback was given.
     */
    public void preloadNative(final String unitId, int adNum, final PreloadCallback callback) {
        DebugLog.logDebug(TAG,"preloadNative unitId:"+unitId);
        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        Map<String,Object> properties = new HashMap<>();
        properties.put("layout_type", 0);

        properties.put("unit_id", unitId);
        properties.put("ad_num", adNum);

        List<MvNativeHandler.Template> templates = new ArrayList<>();
        templates.add(new MvNativeHandler.Template(2,adNum));
        String templateString = MvNativeHandler.getTemplateString(templates);
        properties.put("native_info",templateString);
        properties.put("isPreloadImg",true);

        properties.put("preload_result_listener",new PreloadListener() {
            @Override
            public void onPreloadFaild(String s) {
                DebugLog.logDebug(TAG,"onPreloadFaild:"+unitId+"||errorMsg: "+s);
                if(callback!=null){
                    callback.onPreloadFailed(s);
                }
            }

            @Override
            public void onPreloadSucceed() {
                DebugLog.logDebug(TAG,"onPreloadSucceed:"+unitId);
                if(callback!=null){
                    callback.onPreloadSucceed();
                }
            }
        });
        sdk.preload(properties);
    }

    /**
     * canFallback allows exactly one hop: the fallback call passes false, so the second unit's
     * failure goes to the listener. Example: unit A fails, PlacementCodes.mapToNext(A) is loaded
     * once, and if that fails too, onAdLoadError is called.
     */
    public void loadNative(final String unitId, final boolean canFallback, final int adNum, final NativeLoadListener listener) {
        DebugLog.logError(TAG,"loadNative: "+unitId);
        // Starts from the SDK's default properties for the unit and then overrides ad_num with
        // adNum.
        Map<String, Object> properties = MvNativeHandler.getNativeProperties(unitId);
        properties.put("ad_num", adNum);
        // Overwrites the field, so release reaches only the newest handler, not one from an
        // earlier call.
        nativeHandler = new MvNativeHandler(properties, context);
        nativeHandler.addTemplate(new MvNativeHandler.Template(2,adNum));
        nativeHandler.setAdListener(new MvNativeHandler.NativeAdListener() {
            @Override
            public void onAdFramesLoaded(List<Frame> list) {
                DebugLog.logError(TAG,"onAdFramesLoaded");
            }

            @Override
            public void onAdLoaded(List<Campaign> list,int template) {
                DebugLog.logError(TAG,"onAdLoaded first: "+canFallback+"|unitid:"+unitId);
                // Runs on every onAdLoaded, even one with an empty list, and preloads one ad of
                // the same unit with no callback.
                preloadNative(unitId);
                // A null or empty list counts as no fill and takes the same single-hop fallback
                // path as a load error.
                if(list!=null && list.size()>0){
                    if(listener!=null){
                        listener.onAdsLoaded(list,template);
                    }
                }else{
                    // Retry once with the fallback unit before reporting an error
                    if(canFallback){
                        loadNative(PlacementCodes.mapToNext(unitId),false,adNum,listener);
                    }else{
                        if(listener!=null){
                            listener.onAdLoadError("onAdLoadError: no ad");
                        }
                    }
                }
            }

            @Override
            public void onAdClick(Campaign campaign) {
                DebugLog.logError(TAG,"onAdClick");
                if(listener!=null){
                    listener.onAdClicked(campaign);
                }
            }

            @Override
            public void onAdLoadError(String message) {
                DebugLog.logError(TAG,"onAdLoadError: "+unitId+"|message:"+message);

                // Errors get the same single fallback hop. On the fallback unit, the SDK's message
                // reaches the listener unchanged.
                if(canFallback){
                    loadNative(PlacementCodes.mapToNext(unitId),false,adNum,listener);
                }else{
                    if(listener!=null){
                        listener.onAdLoadError(message);
                    }
                }
            }
        });
        // Every tracking event is only logged; none reaches the NativeLoadListener.
        nativeHandler.setTrackingListener(new MvNativeHandler.NativeTrackingListener() {
            @Override
            public void onDismissLoading(Campaign campaign) {
                DebugLog.logError(TAG,"onDismissLoading");
            }

            @Override
            public void onDownloadFinish(Campaign campaign) {
                DebugLog.logError(TAG,"onDownloadFinish");
            }

            @Override
            public void onDownloadProgress(int i) {
                DebugLog.logError(TAG,"onDownloadProgress:"+i);
            }

            @Override
            public boolean onInterceptDefaultLoadingDialog() {
                DebugLog.logError(TAG,"onInterceptDefaultLoadingDialog");
                // Returning false leaves the SDK's default loading dialog in place instead of
                // intercepting it.
                return false;
            }

            @Override
            public void onShowLoading(Campaign campaign) {
                DebugLog.logError(TAG,"onShowLoading");
            }

            @Override
            public void onStartRedirection(Campaign campaign, String s) {
                DebugLog.logError(TAG,"onStartRedirection");
            }

            @Override
            public void onFinishRedirection(Campaign campaign, String s) {
                DebugLog.logError(TAG,"onFinishRedirection");
            }

            @Override
            public void onRedirectionFailed(Campaign campaign, String s) {
                DebugLog.logError(TAG,"onRedirectionFailed");
            }

            @Override
            public void onDownloadStart(Campaign campaign) {
                DebugLog.logError(TAG,"onDownloadStart");
            }

        });

        // Both listeners are set before load starts, so callbacks from this request find them
        // attached.
        nativeHandler.load();
    }
}
