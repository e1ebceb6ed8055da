/*
 * Shows a splash screen with a rocking icon, then opens MainCleanActivity, sometimes showing a
 * Facebook interstitial ad first. initViews asks shouldShowInterstitial, which reads stored
 * preferences (day, daily count, app version, last show time). It then queues hand-over message 1
 * after 1.5 s, or after 5 s when an ad is requested. The ad listener takes over that hand-over:
 * once loaded, message 2 shows the ad no sooner than 1.5 s after loading began, and dismissing the
 * ad sends message 1 at once. The adDisplayed flag, shared by the handler, ad listener and
 * animation listeners, ends the icon animation loop.
 */
package com.vellelix.cleanmyphone;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.vellelix.cleanmyphone.base.BaseActivity;
import com.vellelix.cleanmyphone.e.AppListDao;
import com.vellelix.cleanmyphone.utils.CacheLoader;
import com.vellelix.cleanmyphone.utils.CloudConfig;
import com.vellelix.cleanmyphone.utils.DebugLog;
import com.vellelix.cleanmyphone.utils.EventTracker;
import com.vellelix.cleanmyphone.utils.PlacementCodes;
import com.vellelix.cleanmyphone.utils.PreferenceUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.Calendar;

import sdk.startup.PrimaryStarter;
import sdk.startup.SecondaryStarter;

public class MainActivity extends BaseActivity {
    /**
     * Default splash length, and also the least time between starting the ad load and showing the
     * ad.
     */
    private static final long minTime = 1500;
    /**
     * Longest wait for the interstitial to load before the splash hands over anyway.
     */
    private static final long maxTime = 5000;
    
    /**
     * Once true, neither animation listener restarts the other, so the rocking stops.
     */
    private boolean adDisplayed;
    private ImageView splashIcon;
    private InterstitialAd interstitialAd;
    
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread creating the
     * activity; the view and ad calls below rely on that being the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1: // go to home page
                if (splashIcon != null) {
                    // The flag is set before clearing so that a later onAnimationEnd does not
                    // start the loop again.
                    adDisplayed = true;
                    splashIcon.clearAnimation();
                }
                startActivity(new Intent(context, MainCleanActivity.class));
                finish();
                break;
            case 2: // show interstitial ad
                if (interstitialAd != null) {
                    interstitialAd.show();
                    EventTracker.trackEvent(context, EventTracker.pageMain, EventTracker.eventShow, "首页插屏");
                    
                    // This count and timestamp feed the once-per-day and three-hour rules in
                    // shouldShowInterstitial.
                    int showCount = PreferenceUtils.getInt(context, "main_interstitial_show_count", 0);
                    PreferenceUtils.putInt(context, "main_interstitial_show_count", showCount + 1);
                    PreferenceUtils.putLong(context, "main_interstitial_show_time", System.currentTimeMillis());
                }
                break;
            case 3: // start icon animation
                startIconAnimation();
                break;
            default:
                break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        
        CacheLoader.loadAllCaches(context);
        AppListDao.initApps(context);
        CloudConfig.updateAllConfigs(context);
        
        PrimaryStarter.start(this);
        SecondaryStarter.start(this);
    }
    
    @Override
    public void initViews() {
        splashIcon = findViewById(R.id.splash_icon);
        // Posting instead of calling directly runs the animation start after initViews returns.
        handler.sendEmptyMessage(3);
        
        // Without an ad the hand-over fires at 1500 ms; with an ad it is a 5000 ms fallback that
        // onAdLoaded cancels if the ad arrives first.
        long delayTime = minTime;
        if (shouldShowInterstitial()) {
            loadInterstitialAd();
            delayTime = maxTime;
            handler.sendEmptyMessageDelayed(1, delayTime);
        } else {
            handler.sendEmptyMessageDelayed(1, delayTime);
        }
    }
    
    // Rocks the icon back and forth until the page is left or the ad is displayed
    public void startIconAnimation() {
        // Each set swings the icon through 20 degrees in 250 ms around its top-centre point (pivot
        // 0.5, 0.0 of its own size), and each set's end starts the other, giving a 500 ms
        // back-and-forth cycle.
        final AnimationSet animationSet1 = new AnimationSet(true);
        final AnimationSet animationSet2 = new AnimationSet(true);
        final Animation animation1 = new RotateAnimation(15, -5,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
        final Animation animation2 = new RotateAnimation(-5, 15,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
        
        animation1.setDuration(250);
        // Keeping the end angle lets the next half start where this one stopped, without a jump.
        animation1.setFillAfter(true);
        animation2.setDuration(250);
        animation2.setFillAfter(true);
        animationSet1.addAnimation(animation1);
        animationSet2.addAnimation(animation2);
        
        animationSet1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            
            @Override
            public void onAnimationRepeat(Animation animation) { }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                if (!adDisplayed) {
                    splashIcon.startAnimation(animationSet2);
                }
            }
        });
        
        animationSet2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            
            @Override
            public void onAnimationRepeat(Animation animation) { }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                if (!adDisplayed) {
                    splashIcon.startAnimation(animationSet1);
                }
            }
        });
        
        splashIcon.startAnimation(animationSet2);
    }
    
    /**
     * Returns true only if the app version matches the saved one, a day is already stored, no ad
     * has been counted today, and at least three hours have passed since the last show.
     */
    private boolean shouldShowInterstitial() {
        int showDay = PreferenceUtils.getIntOrZero(context, "main_interstitial_show_day");
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int savedVersion = PreferenceUtils.getInt(context, "saved_version", 0);
        
        int newVersion = 0;
        
        try {
            // If the lookup fails, newVersion stays 0 and is compared as such.
            newVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        // On first run or after an update, the day is stored with a count of 1, so no ad shows for
        // the rest of that day.
        if (newVersion != savedVersion || showDay == 0) {
            PreferenceUtils.putInt(context, "main_interstitial_show_day", currentDay);
            PreferenceUtils.putInt(context, "main_interstitial_show_count", 1);
            PreferenceUtils.putInt(context, "saved_version", newVersion);
            
            return false;
        }
        
        // A new day of the month resets the count, making one ad possible again.
        if (showDay != currentDay) {
            PreferenceUtils.putInt(context, "main_interstitial_show_day", currentDay);
            PreferenceUtils.putInt(context, "main_interstitial_show_count", 0);
        }
        
        int showCount = PreferenceUtils.getInt(context, "main_interstitial_show_count", 0);
        if (showCount < 1) {
            long showTime = PreferenceUtils.getLongOrZero(context, "main_interstitial_show_time");
            // 3 * 60 * 60 * 1000 = 10,800,000 ms, three hours; it fits in an int. A never-stored
            // time reads as 0, so it passes.
            if (System.currentTimeMillis() - showTime >= 3 * 60 * 60 * 1000) {
                return true;
            }
        }
        
        return false;
    }
    
    private void loadInterstitialAd() {
        // Start of the load, kept for the minTime check in onAdLoaded.
        final long startTime = System.currentTimeMillis();
        
        interstitialAd = new InterstitialAd(this, PlacementCodes.placementId);
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onAdClicked(Ad ad) {
                DebugLog.logDebug(currentPageName, "onAdClicked");
                EventTracker.trackEvent(context, EventTracker.pageMain, EventTracker.eventClick, "首页插屏");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                DebugLog.logDebug(currentPageName, "onAdLoaded");
                // The 5 s fallback is dropped so the ad can show. For example, a load after 600 ms
                // shows the ad 900 ms later, and a load after 2000 ms shows it at once.
                handler.removeMessages(1);
                
                long costedTime = System.currentTimeMillis() - startTime;
                if (costedTime >= minTime) {
                    handler.sendEmptyMessage(2);
                } else {
                    handler.sendEmptyMessageDelayed(2, minTime - costedTime);
                }
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // An error leaves the queued 5 s hand-over in place, so the splash still closes.
                DebugLog.logDebug(currentPageName, "onError:" + error.getErrorMessage());
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                DebugLog.logDebug(currentPageName, "onInterstitialDismissed");
                // Removing first keeps a pending hand-over from opening the home screen a second
                // time.
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                DebugLog.logDebug(currentPageName, "onInterstitialDisplayed");
                adDisplayed = true;
            }
            
        });
        interstitialAd.loadAd();
    }
    
    @Override
    protected void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        
        if (splashIcon != null) {
            // Same stop as in message 1, so no animation callback runs on a closing page.
            adDisplayed = true;
            splashIcon.clearAnimation();
        }
        // A queued hand-over no longer starts the home screen from a closed splash.
        handler.removeCallbacksAndMessages(null);
        
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is swallowed so the splash cannot be left early; repeated key
        // events go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
