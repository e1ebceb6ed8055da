// Stand-in for Umeng push's PushAgent. There is no push server here: registering fails through
// the callback, and no message ever reaches the push service class.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;
    private Class<? extends UmengMessageService> pushIntentServiceClass;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setDebugMode(boolean debug) {
    }

    public void setPushIntentServiceClass(Class<? extends UmengMessageService> serviceClass) {
        this.pushIntentServiceClass = serviceClass;
    }

    public void register(IUmengRegisterCallback callback) {
        if (callback != null) {
            callback.onFailure("no push service", "");
        }
    }

    public void onAppStart() {
    }
}
