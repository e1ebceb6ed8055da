/*
 * Shows a top-anchored system-alert overlay that slides down from the top and slides back up
 * before it is removed. The single instance from getInstance keeps the window manager, the view
 * and the shown flag between show and hide. The close control inside the view calls hide on that
 * same instance. Because hide removes the view only when its out animation ends, shown stays true
 * during that animation and show calls made then are ignored.
 */
package com.vellelix.cleanmyphone.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import com.vellelix.cleanmyphone.R;

public class MaskWindow {
    private final String logTag = "WindowUtils";

    private static MaskWindow instance;
    private View maskView;
    private ListView listView;
    private View popupView = null;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams;
    private Context appContext = null;

    public Boolean shown = false;
    private boolean canShow = true;

    public MaskWindow() {
    }

    public static MaskWindow getInstance() {
        if (instance == null) {
            instance = new MaskWindow();
        }

        return instance;
    }

    /**
     * Inflates the overlay; maskView is the inner part that both animations move, and the close
     * control hides the whole window.
     */
    private View createMaskView(final Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.window_super_clean_mask, null);

        View vBack = v.findViewById(R.id.rl_close);
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInstance().hide();
            }
        });
        maskView = v.findViewById(R.id.ll_mask);

        return v;
    }

    public void show(final Context context) {
        if (shown) {
            Log.i(logTag, "return cause already shown");
            return;
        }
        // Set before addView so that a repeat call returns early.
        shown = true;

        Log.i(logTag, "showPopupWindow");
        appContext = context.getApplicationContext();

        windowManager = (WindowManager) appContext
                .getSystemService(Context.WINDOW_SERVICE);

        popupView = createMaskView(context);

        // need permission:
        // <uses-permission
        // android:name="android.permission.SYSTEM_ALERT_WINDOW" />
        layoutParams = new WindowManager.LayoutParams();

        // setup the parameters of the new window
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.x = 0;
        layoutParams.y = 0;
        // OR-ed into the flags of a fresh LayoutParams, so focus stays with the window beneath.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Full width, content height, pinned top-left at x 0, y 0, so the overlay covers only the
        // top strip its layout needs.
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        // add popup-view to window manager
        windowManager.addView(popupView, layoutParams);

        // show animation of popup-view
        DensityUtils.dpToPx(appContext, 60.0F);
        // The in animation waits for the first layout so maskView has its size; the listener
        // removes itself first so later layouts do not restart it.
        maskView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The removal method got its current name in API 16; older versions only
                        // have the deprecated one.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            maskView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            maskView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        Animation animation1 = AnimationUtils.loadAnimation(appContext, R.anim.in_from_top);
                        maskView.startAnimation(animation1);
                    }
                });
    }

    /**
     * Plays out_to_top on maskView; the window is removed and shown is cleared only when that
     * animation ends.
     */
    public void hide() {

        Log.i(logTag, "hide " + shown + ", " + popupView);
        if (!shown || popupView == null) {
            return;
        }

        Log.i(logTag, "hidePopupWindow");

        Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.out_to_top);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // shown is cleared here, not at the start of hide, so show stays blocked until the
                // view is really gone.
                windowManager.removeView(popupView);
                shown = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        maskView.startAnimation(animation);
    }



}
