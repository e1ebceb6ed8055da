/*
 * Blocking HTTP GET helpers built on OkHttp, plus a startLoad entry point. Both requestBody
 * overloads create a new OkHttpClient for each call and run the request on the calling thread.
 * They log the response body and return it as a string, or return null when an IOException occurs.
 * The second overload also copies request headers from a map.
 */
package com.vellelix.cleanmyphone.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.vellelix.cleanmyphone.utils.DebugLog;

import java.io.IOException;
import java.util.HashMap;

public class AdRequester {
    private static final String TAG = "CludAdFactory";
    private int adType;
    private AdFactory.NativeLoadListener listener;
    private Context context;

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    public AdRequester(Context context) {

        this.context = context;
    }

    /**
     * Blocks until the response arrives. Android throws NetworkOnMainThreadException if this runs
     * on the main thread, so callers must use a background thread.
     */
    public String requestBody(String uri){
        OkHttpClient httpClient = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        builder.url(uri);
        Request request = builder.build();
        try {
            Response response = httpClient.newCall(request).execute();
            if(response!=null){
                // The body is returned for any HTTP status, including error codes, so callers
                // cannot tell a failure page from content.
                String body = response.body().string();
                DebugLog.logDebug(TAG, "body: "+body);
                return body;
            }
        } catch (IOException e) {
            e.printStackTrace();
            DebugLog.logDebug(TAG, "onFailure");
        }
        return null;
    }

    /**
     * Adds one header for each map entry and none for a null map. addHeader appends rather than
     * replaces, so repeated names are all sent.
     */
    public String requestBody(String uri, HashMap<String,String> headers) {
        OkHttpClient httpClient = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        builder.url(uri);
        if (headers != null) {
            for (String key : headers.keySet()) {
                builder.addHeader(key, headers.get(key));
            }
        }
        Request request = builder.build();
        try {
            Response response = httpClient.newCall(request).execute();
            if (response != null) {
                String body = response.body().string();
                DebugLog.logDebug(TAG, "body: " + body);
                return body;
            }
        } catch (IOException e) {
            e.printStackTrace();
            DebugLog.logDebug(TAG, "onFailure");
        }
        return null;
    }

    public void startLoad(final int adType, final AdFactory.NativeLoadListener listener){
        this.adType = adType;
        this.listener = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }
}
