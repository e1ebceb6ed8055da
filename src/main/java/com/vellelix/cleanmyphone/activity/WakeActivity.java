package com.vellelix.cleanmyphone.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * A window-less activity that brings the app's process to the foreground for a moment and closes
 * at once.
 */
public class WakeActivity extends Activity {

    public static void launch(Context context) {
        Intent intent = new Intent(context, WakeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
