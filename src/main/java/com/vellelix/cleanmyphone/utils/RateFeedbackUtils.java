/*
 * Shows a rate prompt and, if the user declines, a feedback prompt. Both are TipsDialogs that do
 * not close on an outside touch. Rate's right button opens CommentActivity and its left button
 * opens the feedback dialog. In the feedback dialog, the right button opens FeedBackActivity and
 * the left button does nothing. Each show and each tracked click is reported to EventTracker. A
 * separate "commented" preference records whether the user has rated.
 */
package com.vellelix.cleanmyphone.utils;

import android.content.Context;
import android.content.Intent;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.activity.CommentActivity;
import com.vellelix.cleanmyphone.activity.FeedBackActivity;
import com.vellelix.cleanmyphone.dialog.TipsDialog;

public class RateFeedbackUtils {
	
	/** 显示好评弹窗 */
	public static TipsDialog showRateDialog(final Context ctx) {
		TipsDialog dialog=new TipsDialog(ctx, 
				false, true, new TipsDialog.ButtonClickListener() {
			
			@Override
			public void onRightClick() {
				Intent intent = new Intent(ctx, CommentActivity.class);
				// Started without FLAG_ACTIVITY_NEW_TASK, so ctx should be an activity.
				ctx.startActivity(intent);
				EventTracker.trackEvent(ctx, EventTracker.pageRate, EventTracker.eventClick,
						"RATE US");
			}
			
			@Override
			public void onLeftClick() {
				EventTracker.trackEvent(ctx, EventTracker.pageRate, EventTracker.eventClick,
						"GIVE UP");
				// Declining the rate prompt leads straight to the feedback prompt.
				RateFeedbackUtils.showFeedbackDialog(ctx);
			}
		});
		dialog.setLeftTextRes(R.string.btn_giveup);
		dialog.setRightTextRes(R.string.btn_rate);
		dialog.setMessageText(ctx.getString(R.string.comment_msg));
		dialog.setCancelOnTouchOutside(false);
		dialog.show();
		// Tracked after show, so the event counts every time the dialog appears.
		EventTracker.trackEvent(ctx, EventTracker.pageRate, EventTracker.eventShow,
				"\u597d\u8bc4");
		// The rate dialog is returned to the caller, while showFeedbackDialog returns nothing.
		return dialog;
	}
	public static void setCommented(Context ctx, boolean commented){
		// No dialog button here calls this, so the flag changes only when a caller sets it.
		PreferenceUtils.putBoolean(ctx,
				"commented", commented);
	}
	
	/** 显示意见反馈弹窗 */
	public static void showFeedbackDialog(final Context ctx) {
		TipsDialog dialog=new TipsDialog(ctx, 
				false, true, new TipsDialog.ButtonClickListener() {
			
			@Override
			public void onRightClick() {
				Intent intent = new Intent(ctx, FeedBackActivity.class);
				ctx.startActivity(intent);
				EventTracker.trackEvent(ctx, EventTracker.pageRate, EventTracker.eventClick,
						"\u53cd\u9988\u6309\u94ae");
			}
			
			@Override
			public void onLeftClick() {
				
			}
		});
		dialog.setLeftTextRes(R.string.btn_no);
		dialog.setRightTextRes(R.string.btn_yes);
		dialog.setMessageText(ctx.getString(R.string.feedback_msg));
		dialog.setCancelOnTouchOutside(false);
		dialog.show();
		EventTracker.trackEvent(ctx, EventTracker.pageRate, EventTracker.eventShow,
				"\u53cd\u9988\u5f39\u7a97");
	}
	
	public static boolean isCommented(Context ctx) {
		// False until setCommented stores true, because a missing key defaults to false.
		return PreferenceUtils.getBooleanOrFalse(ctx, "commented");

	}
	
}
