/*
 * Replaces the layout's children with a single AdChoices view for a Facebook native ad, then makes
 * the layout visible.
 */
package com.vellelix.cleanmyphone.ads2;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

public class AdChoicesHelper {
    public static void showAdChoices(Context context, RelativeLayout layout, NativeAd nativeAd) {
        AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
        layout.removeAllViews();
        layout.addView(adChoicesView);
        layout.setVisibility(View.VISIBLE);
    }
}
