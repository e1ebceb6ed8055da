/*
 * A started service that asks for one native ad as soon as it is created. If a campaign loads, it
 * shows CleanResultDialog as a system alert window with the cleaning result and that ad, then
 * stops itself when the dialog is dismissed. If no campaign or an error comes back, it shows the
 * same result as a toast and stops. A click on the ad closes the dialog and logs the click.
 * Binding is not supported.
 */
package com.notification.service;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.view.WindowManager;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.ads2.NativeAdLoader;
import com.vellelix.cleanmyphone.utils.EventTracker;
import com.vellelix.cleanmyphone.utils.ToastUtils;
import com.mobvista.msdk.out.Campaign;
import com.notification.dialog.CleanResultDialog;

import java.util.List;
import java.util.Random;

public class NotificationCleanService extends Service {
    private Context context;
    private CleanResultDialog cleanDialog;

    private NativeAdLoader adLoader;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Shares the same lazily created loader with requestDialogAd.
     */
    public void loadAd(String unitId) {
        if (adLoader == null) {
            adLoader = new NativeAdLoader(context);
        }
        adLoader.preload(unitId);
    }

    public void requestDialogAd(String unitId) {
        if (adLoader == null) {
            adLoader = new NativeAdLoader(context);
        }
        adLoader.loadNative(unitId, 1, new NativeAdLoader.NativeLoadListener() {

            @Override
            public void onLoaded(List<Campaign> campaigns, int templates) {
                if (campaigns != null && campaigns.size() > 0) {
                    // Picks one of the returned campaigns at random; with 3 campaigns the index is
                    // 0, 1 or 2.
                    Campaign campaign = campaigns.get(new Random().nextInt(campaigns.size()));
                    EventTracker.trackEvent(context, EventTracker.pageQuietNotification, EventTracker.eventShow, "清理完成弹窗广告");
                    cleanDialog = new CleanResultDialog(context);
                    // A service has no activity window, so the dialog uses the system alert window
                    // type, which on Android needs the overlay permission.
                    cleanDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    cleanDialog.setResultText(R.string.all_notify_clean);
                    cleanDialog.setCancelOnTouchOutside(false);
                    cleanDialog.setTitle(R.string.lock_message_title);
                    if (campaign != null && adLoader != null) {
                        cleanDialog.showCampaign(adLoader, campaign);
                    }
                    // The service lives as long as the dialog: dismissing it releases the loader
                    // and stops the service.
                    cleanDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (adLoader != null) {
                                adLoader.destroy();
                            }
                            stopSelf();
                        }
                    });
                    cleanDialog.show();
                } else {
                    // The toast is posted to the handler, and stopSelf runs right after the post
                    // is queued.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(context, R.string.all_notify_clean);
                        }
                    });
                    stopSelf();
                }
            }

            @Override
            public void onError(String error) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(context, R.string.all_notify_clean);
                    }
                });
                stopSelf();
            }

            @Override
            public void onClick(Campaign campaign) {
                // The dialog is null if a click arrives before any campaign has been shown.
                if (cleanDialog != null) {
                    cleanDialog.dismiss();
                }
                EventTracker.trackEvent(context, EventTracker.pageQuietNotification, EventTracker.eventClick, "清理完成弹窗广告");
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = NotificationCleanService.this;
        // The request runs once for each time the service is created.
        requestDialogAd("YOUR_AD_UNIT_ID");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the loader when the service ends some other way than through the dialog's
        // dismiss listener.
        if (adLoader != null) {
            adLoader.destroy();
        }
    }
}
