/*
 * Collects free-text feedback and hands it to the user's email app. Tapping send checks the text,
 * and if there is any it builds a mailto intent. The intent carries the support address from
 * resources, a subject made of the app name and the screen title, and the text as its body. Each
 * show and each send is logged.
 */
package com.vellelix.cleanmyphone.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.base.BaseActivity;
import com.vellelix.cleanmyphone.utils.BannerUtils;
import com.vellelix.cleanmyphone.utils.EventTracker;
import com.vellelix.cleanmyphone.utils.ToastUtils;

public class FeedBackActivity extends BaseActivity {

    private EditText contentInput;
    private EditText emailInput;

    /**
     * ACTION_SENDTO with a mailto: URI limits the choice to email apps; if starting it throws, for
     * example because no app can handle it, a toast says that no email app is installed.
     */
    private void sendFeedbackEmail(String content) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            String[] emailReciver = new String[]{getString(R.string.us_email)};
            intent.setData(Uri.parse("mailto:" + emailReciver[0]));
            intent.putExtra(Intent.EXTRA_EMAIL, emailReciver);
            // The subject is the app name and the feedback title joined by a colon.
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + ":" + getString(R.string.activity_feedback));
            intent.putExtra(Intent.EXTRA_TEXT, content);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToastText(context, getString(R.string.no_install_email_app));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        BannerUtils.showBannerWithBack(activity, R.string.activity_feedback);
        EventTracker.trackEvent(context, EventTracker.pageFeedback, EventTracker.eventShow, "反馈");
    }

    @Override
    public void initViews() {
        contentInput = findViewById(R.id.et_feedback_content);
        findViewById(R.id.fl_btn_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentInput.getText().toString();
                // isEmpty is true only for null or zero-length text, so input made only of spaces
                // is still sent.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToastText(context, getString(R.string.input_feedback_content_empty));
                } else {
                    sendFeedbackEmail(content);
                    EventTracker.trackEvent(context, EventTracker.pageFeedback, EventTracker.eventClick, "发送反馈");
                }
            }
        });
    }
}
