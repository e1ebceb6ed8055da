// Stand-in for the Facebook Audience Network SDK's InterstitialAd. There is no ad network here:
// every load answers "no fill" through the listener, and show() shows nothing.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = false;
        if (listener != null) {
            listener.onError(this, AdError.NO_FILL);
        }
    }

    public boolean show() {
        return loaded;
    }

    @Override
    public void destroy() {
        listener = null;
    }
}
