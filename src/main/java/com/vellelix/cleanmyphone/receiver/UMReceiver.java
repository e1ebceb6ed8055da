package com.vellelix.cleanmyphone.receiver;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.UmengMessageService;
import com.vellelix.cleanmyphone.utils.DebugLog;

/**
 * Receives the push messages that the push agent hands on; each one is logged.
 */
public class UMReceiver extends UmengMessageService {
    private static final String TAG = "UMReceiver";

    @Override
    public void onMessage(Context context, Intent intent) {
        DebugLog.logDebug(TAG, "message: " + (intent == null ? null : intent.getStringExtra("body")));
    }
}
