// Stand-in for the Facebook Audience Network SDK's NativeAd: the object a type-3 campaign carries.
package com.facebook.ads;

import android.content.Context;

public class NativeAd implements Ad {
    public NativeAd(Context context, String placementId) {
    }

    @Override
    public void destroy() {
    }
}
