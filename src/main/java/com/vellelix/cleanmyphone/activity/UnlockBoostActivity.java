/*
 * Runs a short full-screen "boost" screen. A spinning launcher image plays while a worker thread
 * builds a memory-clean message and, when ads are on, waits for a native ad. The spin then
 * reverses, shrinks and gives way to a result panel. launchIfDue decides whether to start the
 * screen at all. State is shared across threads: the ad callbacks set adLoaded and adFailed, the
 * worker thread reads them and sets resultText, and the UI animation chain reads all three.
 * Closing goes through closeWithAnimation, triggered by a timer, a tap, the back key or an ad
 * click.
 */
package com.vellelix.cleanmyphone.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.ads2.NativeAdLoader;
import com.vellelix.cleanmyphone.ads2.AdChoicesHelper;
import com.vellelix.cleanmyphone.base.BaseActivity;
import com.vellelix.cleanmyphone.network.NetworkUtil;
import com.vellelix.cleanmyphone.notify.NotificationHelper;
import com.vellelix.cleanmyphone.utils.AppUtils;
import com.vellelix.cleanmyphone.utils.BitmapUtils;
import com.vellelix.cleanmyphone.utils.DebugLog;
import com.vellelix.cleanmyphone.utils.EventTracker;
import com.vellelix.cleanmyphone.utils.ImageLoader;
import com.vellelix.cleanmyphone.utils.PreferenceUtils;
import com.facebook.ads.NativeAd;
import com.mobvista.msdk.out.Campaign;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class UnlockBoostActivity extends BaseActivity {
    /**
     * Copied from the "show_ad" intent extra in onCreate; it decides whether an ad is requested
     * and whether the worker thread waits for one.
     */
    private boolean showAd;
	private RotateAnimation spinAnimation;
    private RotateAnimation slowDownAnimation;
    private ScaleAnimation shrinkAnimation;
    private ScaleAnimation growAnimation;

    private ImageView launcherImage;
    private TextView resultLabel;

    private FrameLayout launcherFrame;

    private RelativeLayout cleanLayout;

    private View resultView;

    /**
     * Becomes true only when the result panel has grown in; until then the back key is swallowed
     * without closing.
     */
    private boolean resultReady;
    /**
     * Created during field initialisation, so it is bound to the thread that builds the activity;
     * posted runnables therefore touch views on that thread.
     */
    Handler handler = new Handler();

    private NativeAdLoader adLoader;
    private RelativeLayout adChoicesContainer;
    private ImageView bigImage;
    private ImageView iconImage;
    private TextView clickText;
    private TextView titleText;
    private TextView contentText;
    private LinearLayout adContainerOne;
    private LinearLayout adContainerTwo;
    private View adView;

    /**
     * Volatile because the ad callbacks write it and the worker thread polls it. The error path
     * also sets it true, so it means "stop waiting" rather than "ad available".
     */
    private volatile boolean adLoaded;
	/**
	 * True only after onError; checked together with adLoaded to decide whether the result panel
	 * closes itself.
	 */
	private boolean adFailed;

    /**
     * Written by the worker thread and read when the shrink animation ends.
     */
    private String resultText;
	/**
	 * Static flag set when launchIfDue starts the screen and cleared in onDestroy.
	 */
	public static boolean isShowing = false;

    /**
     * Stays 0 until the first layout pass, so the elapsed-time checks test startTime != 0 before
     * measuring from it.
     */
    private long startTime = 0;
	
	/**
	 * Starts the screen only if four checks all pass. The stored day of month must differ from
	 * today's. More than 7200000 ms (two hours) must have passed since the stored "reboot_time".
	 * The network must be connected. A 1-in-5 random draw must hit. Missing preference values read
	 * as zero.
	 */
	public static void launchIfDue(Context context) {
		Calendar calan = Calendar.getInstance();
        int currentDay = calan.get(Calendar.DAY_OF_MONTH);

        if (currentDay != PreferenceUtils.getIntOrZero(context, "last_unlock_boost_day")
        		&& System.currentTimeMillis() - PreferenceUtils.getLongOrZero(context, "reboot_time") > 7200000L
        		&& NetworkUtil.isConnected(context)
        		&& new Random().nextInt(5) == 0) {

        	Intent intent = new Intent(context, UnlockBoostActivity.class);
        	// Needed because the caller may pass a non-Activity context, which cannot start an
        	// activity without a new task.
        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	intent.putExtra("show_ad", true);
        	context.startActivity(intent);
        	// The day is recorded only after a launch, so a failed random draw can still launch
        	// later the same day.
        	PreferenceUtils.putInt(context, "last_unlock_boost_day", currentDay);
        	isShowing = true;
			// Any exception from cancelling the memory notification is only printed, so it cannot
			// undo the launch that already happened.
			try {
				NotificationHelper.cancelNotification(context, NotificationHelper.ID_MEMORY);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Read before the layout is set, so later view setup can branch on it.
        showAd = getIntent().getBooleanExtra("show_ad", false);
		setContentView(R.layout.activity_unlock_boost);

		launcherImage = findViewById(R.id.iv_launcher_boost);
		resultLabel = findViewById(R.id.tv_clear_result);
        resultView = findViewById(R.id.rl_result);
        // The result panel stays hidden until the launcher frame has shrunk away.
        resultView.setVisibility(View.GONE);

        // 10*360*50 = 180000 degrees over 20000 ms is 500 turns, or 25 turns per second, about the
        // image's centre.
        spinAnimation = new RotateAnimation(0, 10 * 360 * 50, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setFillAfter(true);
        spinAnimation.setDuration(20000);

		// Waits for the first layout so timing and animation start only once the image is
		// measured. The listener removes itself on its first call, so this block runs once.
		launcherImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			@SuppressWarnings("deprecation")
			public void onGlobalLayout() {
				// API 16 introduced the correctly spelled removal method; older versions only have
				// the deprecated one.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					launcherImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					launcherImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}

                // Marks time zero for both the worker thread's waits and clearSpinAnimation's 2000
                // ms check.
                startTime = System.currentTimeMillis();

                // Builds the message off the UI thread and waits for the ad. It then holds the
                // spin for a minimum time before asking for it to be cleared.
                new Thread(new Runnable() {

					@Override
					public void run() {
						resultText = AppUtils.cleanMemoryMessage(context);

						// Polls every 100 ms. The loop exits once adLoaded is set (on success or
						// error), or after 8000 ms, or immediately when showAd is false.
						while (!adLoaded && showAd) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (System.currentTimeMillis() - startTime > 8000) {
								break;
							}
						}

                        // Example: if the ad arrives after 1200 ms, remainTime is 3000 − 1200 =
                        // 1800 and the thread sleeps that long, so the spin lasts at least about
                        // 3000 ms.
                        long now = System.currentTimeMillis();
                        if (startTime != 0 &&
                                now - startTime > 3000) {
                            // clearSpinAnimation posts to the handler, so the view is touched on
                            // the handler's thread, not this worker.
                            clearSpinAnimation();
                        } else {
                            try {
                                long remainTime = 3000 - (now - startTime);

                                if (remainTime > 0) {
                                    Thread.sleep(remainTime);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            clearSpinAnimation();
                        }
					}
				}).start();

                // The end listener is attached before the spin starts so its end is not missed.
                runAnimationSequence();
                launcherImage.startAnimation(spinAnimation);
			}
		});
	}

    /**
     * Chains four stages, each started from the previous one's end callback. After the spin ends
     * comes a 100 ms pause, then a 2000 ms reverse spin, then a 200 ms shrink of the launcher
     * frame, then the result panel grows over 200 ms.
     */
    private void runAnimationSequence() {
        spinAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                // 10*-360*5 = -18000 degrees over 2000 ms is 50 turns the other
                                // way, also 25 turns per second.
                                slowDownAnimation = new RotateAnimation(0, 10 * -360 * 5, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                slowDownAnimation.setInterpolator(new LinearInterpolator());
                                slowDownAnimation.setFillAfter(true);
                                slowDownAnimation.setDuration(2000);
                                launcherImage.startAnimation(slowDownAnimation);

                                slowDownAnimation.setAnimationListener(new Animation.AnimationListener() {

                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {

                                        // Shrinks the whole launcher frame to zero around its
                                        // centre; fillAfter keeps it at zero size until it is
                                        // hidden.
                                        shrinkAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                        shrinkAnimation.setInterpolator(new LinearInterpolator());
                                        shrinkAnimation.setFillAfter(true);
                                        shrinkAnimation.setDuration(200);
                                        launcherFrame.startAnimation(shrinkAnimation);

                                        shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {

                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {

                                                // Uses the text the worker thread produced, then
                                                // swaps the launcher frame for the result panel.
                                                resultLabel.setText(resultText);
                                                launcherFrame.setVisibility(View.GONE);
                                                resultView.setVisibility(View.VISIBLE);

                                                growAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                                growAnimation.setInterpolator(new LinearInterpolator());
                                                growAnimation.setFillAfter(true);
                                                growAnimation.setDuration(200);
                                                resultView.startAnimation(growAnimation);

                                                // When an ad was loaded and shown, no timer or
                                                // tap-to-close is set. The screen then closes from
                                                // the ad click or the back key.
                                                if (!showAd || !adLoaded || adFailed) {
                                                    // Without an ad, the result closes itself after 6000
                                                    // ms, or earlier on a tap of the clean layout.
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            closeWithAnimation();
                                                        }
                                                    }, 6000);

                                                    cleanLayout.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            closeWithAnimation();
                                                        }
                                                    });
                                                }

                                                // Set last, so the back key closes only after the
                                                // result panel is in place.
                                                resultReady = true;
                                            }
                                        });
                                    }
                                });

                            }
                        }, 100);
                    }
                });
    }

    /**
     * Closes in two steps: the result panel shrinks over 200 ms, then the clean layout fades out
     * over 100 ms, then the activity finishes. That is about 300 ms in total. Each call starts its
     * own animations.
     */
    private void closeWithAnimation() {
        ScaleAnimation shrinkAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shrinkAnimation.setInterpolator(new LinearInterpolator());
        shrinkAnimation.setFillAfter(true);
        shrinkAnimation.setDuration(200);

        shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // fade out layout
                AlphaAnimation goneAnimation = new AlphaAnimation(1.0f, 0.0f);
                goneAnimation.setInterpolator(new LinearInterpolator());
                goneAnimation.setFillAfter(true);
                goneAnimation.setDuration(100);
                cleanLayout.startAnimation(goneAnimation);

                goneAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        finish();
                    }
                });
            }
        });
        // The listener above is attached before this start, so the fade and finish follow the
        // shrink.
        resultView.startAnimation(shrinkAnimation);
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
        // Clears the static flag that launchIfDue set.
        isShowing = false;
        try {
            NotificationHelper.cancelNotification(context, NotificationHelper.ID_MEMORY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The loader exists only if an ad was requested or preloaded, hence the null check.
        if (this.adLoader != null) {
			this.adLoader.destroy();
		}
	}

    /**
     * Posting with zero delay moves the work onto the handler's thread. The spin is cleared only
     * if more than 2000 ms have passed since startTime. The worker thread calls this after at
     * least about 3000 ms, which meets that test.
     */
    private void clearSpinAnimation() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                if (startTime != 0 &&
                        now - startTime > 2000) {
                    launcherImage.clearAnimation();
                }
            }
        }, 0);
    }

    @Override
    public void initViews() {

        // These views are used by the animation chain and closeWithAnimation, so they must be
        // found before those run.
        launcherFrame = findViewById(R.id.fl_launcher_boost);
        cleanLayout = findViewById(R.id.rl_clean);

        setupAdViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always returns true, so it never falls through to the default handling; it only
        // triggers the close once resultReady is set.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (resultReady) {
                    closeWithAnimation();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Creates the loader lazily and only preloads the placement; nothing is shown on this path.
     */
    public void loadAd(String placementId) {
        if (this.adLoader == null) {
            this.adLoader = new NativeAdLoader(this.context);
        }
        this.adLoader.preload(placementId);
    }

    /**
     * With showAd set, the ad layout is inflated detached and filled by requestCampaignAd. It is
     * attached to the second container only once an ad arrives. Without showAd, the placement is
     * only preloaded.
     */
    public void setupAdViews() {
        if (showAd) {
            adContainerOne = findViewById(R.id.ll_ad_container_1);
            adContainerTwo = findViewById(R.id.ll_ad_container_2);

            adView = LayoutInflater.from(context).inflate(R.layout.ad_dialog_layout, null);
            bigImage = adView.findViewById(R.id.iv_image);
            iconImage = adView.findViewById(R.id.iv_icon);
            clickText = adView.findViewById(R.id.tv_click);
            titleText = adView.findViewById(R.id.tv_title);
            contentText = adView.findViewById(R.id.tv_content);
            adChoicesContainer = adView.findViewById(R.id.rl_facebook_adchoicesview);

            requestCampaignAd("4738");
        } else {
            loadAd("4738");
        }
    }

    /**
     * Asks for one ad on the placement. Success fills the inflated ad views and attaches them. A
     * click tracks an event and closes the screen. An error marks the ad as done and failed so the
     * worker and result panel stop waiting for it.
     */
    public void requestCampaignAd(String placementId) {
        if (adLoader == null) {
            adLoader = new NativeAdLoader(this.context);
        }
        adLoader.loadNative(placementId, 1, new NativeAdLoader.NativeLoadListener() {
            @Override
            public void onLoaded(List<Campaign> campaigns, int i) {
                if (campaigns != null && campaigns.size() > 0) {
                    // Picks one campaign at random when the loader returns several.
                    Campaign campaign = campaigns.get(new Random().nextInt(campaigns.size()));

                    DebugLog.logDebug(currentPageName, "campaign type: " + campaign.getType());

                    // Setting these before filling views lets the worker thread stop polling as
                    // soon as any campaign arrives.
                    adLoaded = true;
                    adFailed = false;

                    EventTracker.trackEvent(context, EventTracker.unlockBoost, EventTracker.eventShow, "UNLOCK BOOST广告");

                    // A ready drawable is converted and shown directly; otherwise the image is
                    // fetched from its URL.
                    if (campaign.getBigDrawable() != null) {
                        Bitmap bitmap = BitmapUtils.drawableToBitmap(context, campaign.getBigDrawable());
                        bigImage.setImageBitmap(bitmap);

                        adLoaded = true;
                        adFailed = false;
                    } else {
                        ImageLoader.displayImage(context, bigImage, campaign.getImageUrl());
                    }

                    if (campaign.getIconDrawable() != null) {
                        iconImage.setImageDrawable(campaign.getIconDrawable());
                    } else {
                        ImageLoader.displayImage(context, iconImage, campaign.getIconUrl());
                    }

                    titleText.setText(campaign.getAppName());
                    contentText.setText(campaign.getAppDesc());

                    if (3 == campaign.getType()) {  // facebook native ad
                        // An empty call-to-action falls back to the "learn more" label.
                        if (TextUtils.isEmpty(campaign.getAdCall())) {
                            clickText.setText(R.string.btn_learn_more);
                        } else {
                            clickText.setText(campaign.getAdCall());
                        }

                        // The AdChoices view is placed in its container inside the inflated ad
                        // layout.
                        AdChoicesHelper.showAdChoices(context, adChoicesContainer, (NativeAd)campaign.getNativead());
                    } else {
                        clickText.setText(R.string.btn_get_it_now);
                    }

                    // The whole ad view, the icon and the button all count as clickable.
                    List<View> clickAbleViews = new ArrayList<View>();
                    clickAbleViews.add(adView);
                    clickAbleViews.add(iconImage);
                    clickAbleViews.add(clickText);

                    // Clearing first keeps repeated loads from stacking ad views in the container.
                    adContainerTwo.removeAllViews();
                    adContainerTwo.addView(adView);

                    // Hands click handling to the loader, which reports clicks through the
                    // listener's onClick.
                    adLoader.registerView(clickText, clickAbleViews, campaign);
                }
            }

            @Override
            public void onClick(Campaign campaign) {
                EventTracker.trackEvent(context, EventTracker.unlockBoost, EventTracker.eventClick, "UNLOCK BOOST广告");

                closeWithAnimation();
            }

            @Override
            public void onError(String s) {
                // adLoaded is set even on failure so the worker thread stops waiting. adFailed
                // then makes the result panel close itself.
                adLoaded = true;
                adFailed = true;
            }
        });
    }
}
