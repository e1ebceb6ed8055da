/*
 * Shows a rate prompt with two choices and stays open only while one of its dialogs is up. Rate
 * closes this activity and starts CommentActivity. Give up shows a second dialog offering
 * feedback: its Yes opens FeedBackActivity and its No only finishes. Cancelling either dialog also
 * finishes the activity, and each show and choice is logged through EventTracker.
 */
package com.vellelix.cleanmyphone.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.base.BaseActivity;
import com.vellelix.cleanmyphone.dialog.TipsDialog;
import com.vellelix.cleanmyphone.utils.EventTracker;

public class CommentDialogActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(-1, -1);
		setContentView(R.layout.activity_comment_dialog);
	}

	@Override
	public void initViews() {
		final TipsDialog dialog = new TipsDialog(context,false,true, new TipsDialog.ButtonClickListener() {

			@Override
			public void onLeftClick() {
				showFeedbackDialog(context);
				EventTracker.trackEvent(context, EventTracker.pageRate, EventTracker.eventClick, "GIVE UP");
			}

			@Override
			public void onRightClick() {
				// This activity closes as the rating screen opens, so Back from that screen
				// doesn't return here.
				finish();
				overridePendingTransition(-1, -1);
				context.startActivity(new Intent(context, CommentActivity.class));
				EventTracker.trackEvent(context, EventTracker.pageRate, EventTracker.eventClick, "RATE US");
			}
		});
		dialog.setLeftTextRes(R.string.btn_giveup);
		dialog.setRightTextRes(R.string.btn_rate);
		dialog.setMessageText(context.getString(R.string.comment_msg));
		dialog.setCancelOnTouchOutside(false);
		// Without this listener, a cancelled dialog would leave this activity open with no dialog
		// showing.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogIn) {
				finish();
				overridePendingTransition(-1, -1);
			}
		});
		dialog.show();
		EventTracker.trackEvent(context, EventTracker.pageRate, EventTracker.eventShow, "好评弹窗");
	}

	/**
	 * Takes the context as a parameter, which shadows the field of the same name inside this
	 * method.
	 */
	private void showFeedbackDialog(final Context context) {
		final TipsDialog dialog = new TipsDialog(context,false,true, new TipsDialog.ButtonClickListener() {

			@Override
			public void onLeftClick() {
				finish();
				overridePendingTransition(-1, -1);
			}

			@Override
			public void onRightClick() {
				finish();
				overridePendingTransition(-1, -1);
				context.startActivity(new Intent(context, FeedBackActivity.class));
				EventTracker.trackEvent(context, EventTracker.pageRate, EventTracker.eventClick, "反馈按钮");
			}
		});
		// Here the left button, No, only closes the activity; the right button, Yes, leads to the
		// feedback form.
		dialog.setLeftTextRes(R.string.btn_no);
		dialog.setRightTextRes(R.string.btn_yes);
		dialog.setMessageText(context.getString(R.string.feedback_msg));
		dialog.setCancelOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogIn) {
				finish();
				overridePendingTransition(-1, -1);
			}
		});
		dialog.show();
		EventTracker.trackEvent(context, EventTracker.pageRate, EventTracker.eventShow, "反馈弹窗");
	}

}
