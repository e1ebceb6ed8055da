/*
 * Fills in the shared banner in an activity's layout, giving the banner_title view either a string
 * resource or a plain string. The showBannerTitle pair removes the banner_left view. The
 * showBannerWithBack pair makes that view finish the activity when clicked. Views are looked up in
 * the activity's current layout, so these calls must come after its content view is set.
 */
package com.vellelix.cleanmyphone.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.vellelix.cleanmyphone.R;

public class BannerUtils {

    /**
     * 显示中间标题
     */
    public static void showBannerTitle(Activity activity, int titleId) {
        // 设置标题
        TextView bannerTitle = activity
                .findViewById(R.id.banner_title);
        bannerTitle.setVisibility(View.VISIBLE);
        bannerTitle.setText(titleId);
        // 隐藏返回按钮
        View bannerLeft = activity.findViewById(R.id.banner_left);
        // GONE, not INVISIBLE, so the left view also gives up its space in the banner.
        bannerLeft.setVisibility(View.GONE);
    }

    /**
     * 显示中间标题
     */
    public static void showBannerTitle(Activity activity, String title) {
        // 设置标题
        TextView bannerTitle = activity
                .findViewById(R.id.banner_title);
        bannerTitle.setVisibility(View.VISIBLE);
        bannerTitle.setText(title);
        // 隐藏返回按钮
        View bannerLeft = activity.findViewById(R.id.banner_left);
        bannerLeft.setVisibility(View.GONE);
    }

    /**
     * 显示头部标题
     */
    public static void showBannerWithBack(final Activity activity, int titleId) {
        // 设置标题
        TextView bannerTitle = activity
                .findViewById(R.id.banner_title);
        bannerTitle.setVisibility(View.VISIBLE);
        bannerTitle.setText(titleId);

        // 设置返回
        TextView bannerLeft = activity.findViewById(R.id.banner_left);
        bannerLeft.setVisibility(View.VISIBLE);
        if (bannerLeft != null) {
            bannerLeft.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Finishing the activity returns the user to whatever is below it in the back
                    // stack.
                    activity.finish();
                }
            });
        }
    }

    /**
     * 显示头部标题
     */
    public static void showBannerWithBack(final Activity activity, String title) {
        // 设置标题
        TextView bannerTitle = activity
                .findViewById(R.id.banner_title);
        bannerTitle.setVisibility(View.VISIBLE);
        bannerTitle.setText(title);

        // 设置返回
        TextView bannerLeft = activity.findViewById(R.id.banner_left);
        // Unlike the int overload, this one never touches the left view's visibility, so it keeps
        // whatever the layout or an earlier call gave it.
        if (bannerLeft != null) {
            bannerLeft.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }
}
