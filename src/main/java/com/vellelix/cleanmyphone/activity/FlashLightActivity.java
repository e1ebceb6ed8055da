/*
 * Turns the camera flash into a torch while this screen is in the foreground, and shows an exit
 * dialog that carries a native ad once one is ready. The Camera is opened and lit in onStart and
 * released in onStop. The checkbox toggles between turnOnTorch and turnOffTorch, which share the
 * camera and cameraParams fields and keep the checkbox in step with the result. An ad is requested
 * in onCreate; once a campaign has arrived, Back shows an ad dialog bound to it, and otherwise a
 * plain confirm dialog.
 */
package com.vellelix.cleanmyphone.activity;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.ads2.NativeAdLoader;
import com.vellelix.cleanmyphone.base.BaseActivity;
import com.vellelix.cleanmyphone.dialog.AdDialog;
import com.vellelix.cleanmyphone.dialog.TipsDialog;
import com.vellelix.cleanmyphone.utils.EventTracker;
import com.vellelix.cleanmyphone.utils.ImageLoader;
import com.mobvista.msdk.out.Campaign;

import java.util.List;
import java.util.Random;

public class FlashLightActivity extends BaseActivity {

    /**
     * Null whenever the camera has been released; turnOnTorch reopens it on demand.
     */
    Camera camera = null;
    private CheckBox torchCheckBox;
    private AdDialog tipsDialog;
    private NativeAdLoader adLoader;
    private Campaign campaign;
    private Camera.Parameters cameraParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flashlight);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        torchCheckBox = findViewById(R.id.iv_flashlight_open);
        torchCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles are serialised on a class-wide lock; the checkbox state at the time of
                // the click picks the action.
                synchronized (FlashLightActivity.class) {
                    if (torchCheckBox.isChecked()) {
                        turnOnTorch();
                    } else {
                        turnOffTorch();
                    }
                }
            }
        });
        loadAd("4736");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adLoader != null) {
            adLoader.destroy();
        }
    }

    @Override
    protected void onStart() {

        super.onStart();
        // Reopened on each start because onStop releases it; the torch turns on as soon as the
        // screen is shown.
        // Without a free back camera the torch stays off: turnOnTorch tries again and unchecks it.
        try {
            camera = Camera.open();
            cameraParams = camera.getParameters();
        } catch (Exception e) {
            e.printStackTrace();
        }
        turnOnTorch();
    }

    private void turnOnTorch() {
        try {
            if (camera == null) {
                camera = Camera.open();
                cameraParams = camera.getParameters();
            }
            // Prefers TORCH, then ON. When the device reports no modes, TORCH is set anyway; when
            // neither mode is listed, the flash mode is left unchanged.
            List<String> flashModes = cameraParams.getSupportedFlashModes();
            if (flashModes == null || flashModes.size() <= 0) {
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                    cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                }
            }
            camera.setParameters(cameraParams);
            // The preview needs a target, and a SurfaceTexture on texture name 0 gives it one
            // without any view; the flash is driven through the running preview.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            // Success checks the box and any failure, including a failed open, unchecks it, so the
            // checkbox shows whether the torch lit.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    torchCheckBox.setChecked(true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    torchCheckBox.setChecked(false);
                }
            });
        }
    }

    @Override
    protected void onStop() {
        // Releasing frees the camera for other apps, and nulling it lets onStart or turnOnTorch
        // open it again.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onStop();
    }

    /**
     * Turning off releases the camera entirely rather than only changing the flash mode, so the
     * next turn-on opens it again.
     */
    private void turnOffTorch() {
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    torchCheckBox.setChecked(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    torchCheckBox.setChecked(true);
                }
            });
        }
    }

    @Override
    public void initViews() {

    }

    public void preloadAd(String unitId) {

        if (adLoader == null) {
            adLoader = new NativeAdLoader(context);
        }

        adLoader.preload(unitId);
    }

    public void loadAd(String unitId) {

        if (adLoader == null) {
            adLoader = new NativeAdLoader(context);
        }

        adLoader.loadNative(unitId, 1, new NativeAdLoader.NativeLoadListener() {

            @Override
            public void onLoaded(List<Campaign> campaigns, int template) {

                if (campaigns != null && campaigns.size() > 0) {
                    // Picks one campaign at random: nextInt(size) gives 0 to size−1, so with three
                    // campaigns the index is 0, 1 or 2.
                    campaign = campaigns.get(new Random().nextInt(campaigns.size()));

                    // Prefetches the large image and the icon through ImageLoader, with no
                    // callback, when the campaign has no drawable for them yet.
                    if (campaign.getBigDrawable() == null) {
                        ImageLoader.getInstance(context).loadBitmap(campaign.getImageUrl(), null);
                    }

                    if (campaign.getIconDrawable() == null) {
                        ImageLoader.getInstance(context).loadBitmap(campaign.getIconUrl(), null);
                    }
                }
            }

            @Override
            public void onError(String errorResult) {

            }

            // Clicking the ad dismisses the exit dialog if it was shown and closes the screen.
            @Override
            public void onClick(Campaign campaign) {

                if (tipsDialog != null) {
                    tipsDialog.dismiss();
                }

                FlashLightActivity.this.finish();
                EventTracker.trackEvent(context, EventTracker.pageTurbowidget, EventTracker.eventClick, "手电筒广告");
            }
        });
    }

    @Override
    public void onBackPressed() {

        // The ad dialog needs both a picked campaign and the loader that binds it; until an ad has
        // loaded, Back falls back to the plain dialog.
        if (campaign != null && adLoader != null) {
            tipsDialog = new AdDialog(context);
            tipsDialog.setMessage(R.string.exit_flashlight_dialog_tips);
            tipsDialog.setCancelOnTouchOutside(false);
            tipsDialog.setTitle(R.string.custom_flashlight);
            if (campaign != null && adLoader != null) {
                tipsDialog.bindCampaign(adLoader, campaign);
            }
            // OK in the ad dialog closes the screen.
            tipsDialog.setOkListener(new AdDialog.OkListener() {
                @Override
                public void onOk() {
                    FlashLightActivity.this.finish();
                }
            });
            tipsDialog.show();
        } else {

            // In the fallback dialog the left button, Cancel, does nothing here, and the right
            // button, OK, closes the screen.
            final TipsDialog dialog = new TipsDialog(context, new TipsDialog.ButtonClickListener() {

                @Override
                public void onLeftClick() {
                }

                @Override
                public void onRightClick() {
                    FlashLightActivity.this.finish();
                }
            });
            dialog.setMessageRes(R.string.exit_flashlight_dialog_tips);
            dialog.setCancelOnTouchOutside(false);
            dialog.setTitle(R.string.custom_flashlight);
            dialog.setLeftTextRes(R.string.dialog_btn_cancel);
            dialog.setRightTextRes(R.string.dialog_btn_ok);
            dialog.show();
        }
    }
}
