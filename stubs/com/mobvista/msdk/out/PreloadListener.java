// Stand-in for the Mobvista ad SDK's PreloadListener.
package com.mobvista.msdk.out;

public interface PreloadListener {
    void onPreloadFaild(String message);

    void onPreloadSucceed();
}
