/*
 * Runs a five-star rating screen that plays a looping demo and then sends the user on based on the
 * score chosen. After the first layout pass the comment frame grows in. Then a hand icon moves
 * down and up, the five stars pop in one after another, and the loop repeats until the shared
 * stopped flag is set. Tapping any star or the hand stores a rating, ends the demo, enables OK and
 * redraws that many stars. OK plays a closing animation, then opens the store page for 4 or 5
 * stars or the feedback screen for 1 to 3; Back plays the same animation and only finishes.
 */
package com.vellelix.cleanmyphone.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.base.BaseActivity;
import com.vellelix.cleanmyphone.utils.AppUtils;
import com.vellelix.cleanmyphone.utils.EventTracker;
import com.vellelix.cleanmyphone.utils.RateFeedbackUtils;

public class CommentActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout commentFrame;
    private ImageView hand;
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;
    private ImageView greyStar1;
    private ImageView greyStar2;
    private ImageView greyStar3;
    private ImageView greyStar4;
    private ImageView greyStar5;
    private Button okButton;
    private View rootLayout;
    /**
     * Stays true until the first demo pass starts; every later hand-down animation is delayed by
     * 1000 ms so the repeats pause between loops.
     */
    private boolean firstRun = true;
    /**
     * Set once the user picks a rating and never cleared, so every demo step that checks it stops
     * the loop for good.
     */
    private boolean stopped = false;
    /**
     * -1 means nothing has been picked yet; setRating stores a value from 1 to 5.
     */
    private int rating = -1;
    /**
     * Guards exitWithAnimation so that a second OK tap or Back press during the closing animation
     * can't start it again.
     */
    private boolean finishing = false;

    /**
     * Callers pass 1 to 5, because the switch has one case per star index from 0 to 4 and an index
     * of 5 would find no view. Enabling OK here is what lets the user leave with a result.
     */
    private void setRating(int rating) {
        this.rating = rating;
        okButton.setEnabled(true);

        // Halts the demo first. All five filled stars are then cleared and hidden, so a second
        // tap, for example 5 and then 2, redraws from nothing.
        stopped = true;
        star1.clearAnimation();
        star1.setVisibility(View.INVISIBLE);
        star2.clearAnimation();
        star2.setVisibility(View.INVISIBLE);
        star3.clearAnimation();
        star3.setVisibility(View.INVISIBLE);
        star4.clearAnimation();
        star4.setVisibility(View.INVISIBLE);
        star5.clearAnimation();
        star5.setVisibility(View.INVISIBLE);
        hand.clearAnimation();
        hand.setVisibility(View.GONE);
        // Each star starts 120 ms after the one before it: for a rating of 3 the offsets are 0,
        // 120 and 240, so the third star begins 240 ms in.
        int offset = 0;
        for (int i = 0; i < rating; i++) {
            View star = null;
            switch (i) {
                case 0:
                    offset = 0;
                    star1.setVisibility(View.VISIBLE);
                    star = star1;
                    break;
                case 1:
                    offset = 120;
                    star2.setVisibility(View.VISIBLE);
                    star = star2;
                    break;
                case 2:
                    offset = 240;
                    star3.setVisibility(View.VISIBLE);
                    star = star3;
                    break;
                case 3:
                    offset = 360;
                    star4.setVisibility(View.VISIBLE);
                    star = star4;
                    break;
                case 4:
                    offset = 480;
                    star5.setVisibility(View.VISIBLE);
                    star = star5;
                    break;
            }
            Animation starAnim = AnimationUtils.loadAnimation(context, R.anim.rate_anim);
            // Keeps each star at its end state once its pop animation finishes, so the chosen
            // stars stay on screen.
            starAnim.setFillAfter(true);
            starAnim.setStartOffset(offset);
            star.startAnimation(starAnim);
        }
    }

    /**
     * navigate is true only when called from OK; Back passes false, so the screen closes without
     * opening anything.
     */
    private void exitWithAnimation(final boolean navigate) {
        if (!finishing) {
            finishing = true;
            // The whole root layout animates out, and both navigation and finish wait for its end
            // callback.
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.activity_finish_anim);
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (navigate) {
                        // A rating of 4 or 5 marks the user as having commented and opens the
                        // app's store page, built from its package name; a rating of 3, for
                        // example, fails rating > 3 and goes to FeedBackActivity.
                        if (rating > 3) {
                            RateFeedbackUtils.setCommented(context, true);
                            AppUtils.openInStore(context, "https://play.google.com/store/apps/details?id=" + getPackageName());
                            EventTracker.trackEvent(context, EventTracker.pageRate, EventTracker.eventClick, "RATE to googleplay");
                        } else {
                            startActivity(new Intent(context, FeedBackActivity.class));
                            EventTracker.trackEvent(context, EventTracker.pageRate, EventTracker.eventClick, "RATE to feedback");
                        }
                    }
                    // Runs on both paths, after any navigation has already been started.
                    finish();
                    overridePendingTransition(-1, -1);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            rootLayout.startAnimation(animation);
        }
    }

    /**
     * Called once, from the global layout listener in initViews; the demo loop starts only when
     * this grow animation ends.
     */
    private void showCommentFrame() {
        commentFrame.setVisibility(View.VISIBLE);
        Animation cmtFrameAnim = AnimationUtils.loadAnimation(context, R.anim.grow_from_bottom);
        cmtFrameAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                playHandAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        commentFrame.startAnimation(cmtFrameAnim);
    }

    /**
     * First step of the demo loop: hand down, then hand up, then playStarAnimations, which calls
     * back here after the last star ends. Each step's end callback checks stopped, so a tap in the
     * middle of the loop ends the chain.
     */
    private void playHandAnimation() {
        if (!stopped) {
            final Animation handDownAnim = AnimationUtils.loadAnimation(context, R.anim.hand_down_anim);
            final Animation handUpAnim = AnimationUtils.loadAnimation(context, R.anim.hand_up_anim);
            // Only the very first pass starts at once; each repeat waits 1000 ms before the hand
            // moves down.
            if (!firstRun) {
                handDownAnim.setStartOffset(1000);
            }
            firstRun = false;
            handDownAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!stopped) {
                        hand.startAnimation(handUpAnim);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            handUpAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!stopped) {
                        playStarAnimations();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            hand.startAnimation(handDownAnim);
        }
    }

    /**
     * Shows all five filled stars with the same 120 ms stagger as setRating, so the fifth star
     * starts 480 ms in.
     */
    private void playStarAnimations() {
        if (!stopped) {
            int offset = 0;
            for (int i = 0; i < 5; i++) {
                View star = null;
                switch (i) {
                    case 0:
                        offset = 0;
                        star1.setVisibility(View.VISIBLE);
                        star = star1;
                        break;
                    case 1:
                        offset = 120;
                        star2.setVisibility(View.VISIBLE);
                        star = star2;
                        break;
                    case 2:
                        offset = 240;
                        star3.setVisibility(View.VISIBLE);
                        star = star3;
                        break;
                    case 3:
                        offset = 360;
                        star4.setVisibility(View.VISIBLE);
                        star = star4;
                        break;
                    case 4:
                        offset = 480;
                        star5.setVisibility(View.VISIBLE);
                        star = star5;
                        break;
                }
                Animation starAnim = AnimationUtils.loadAnimation(context, R.anim.rate_anim);
                starAnim.setFillAfter(true);
                starAnim.setStartOffset(offset);
                // Only the fifth star gets a listener; it starts last and uses the same animation,
                // so it ends last and the reset waits for the whole row.
                if (i == 4) {
                    starAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Hides the stars again before the next pass. This is skipped if a
                            // rating arrived in the meantime, since setRating has already drawn
                            // the chosen stars.
                            if (!stopped) {
                                star1.clearAnimation();
                                star1.setVisibility(View.INVISIBLE);
                                star2.clearAnimation();
                                star2.setVisibility(View.INVISIBLE);
                                star3.clearAnimation();
                                star3.setVisibility(View.INVISIBLE);
                                star4.clearAnimation();
                                star4.setVisibility(View.INVISIBLE);
                                star5.clearAnimation();
                                star5.setVisibility(View.INVISIBLE);
                                playHandAnimation();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                star.startAnimation(starAnim);
            }
        }
    }

    @Override
    public void initViews() {
        commentFrame = findViewById(R.id.fl_comment);
        okButton = findViewById(R.id.btn_ok);
        // Disabled until a star or the hand is tapped, so OK can't run while rating is still -1.
        okButton.setEnabled(false);
        okButton.setOnClickListener(this);
        rootLayout = findViewById(R.id.root_layout);
        hand = findViewById(R.id.iv_hand);
        star1 = findViewById(R.id.iv_star1);
        star2 = findViewById(R.id.iv_star2);
        star3 = findViewById(R.id.iv_star3);
        star4 = findViewById(R.id.iv_star4);
        star5 = findViewById(R.id.iv_star5);
        greyStar1 = findViewById(R.id.iv_grey_star1);
        greyStar2 = findViewById(R.id.iv_grey_star2);
        greyStar3 = findViewById(R.id.iv_grey_star3);
        greyStar4 = findViewById(R.id.iv_grey_star4);
        greyStar5 = findViewById(R.id.iv_grey_star5);
        // The hand and both the filled and grey view of every star share this activity as their
        // click handler; onClick maps each one by its id.
        hand.setOnClickListener(this);
        star1.setOnClickListener(this);
        star2.setOnClickListener(this);
        star3.setOnClickListener(this);
        star4.setOnClickListener(this);
        star5.setOnClickListener(this);
        greyStar1.setOnClickListener(this);
        greyStar2.setOnClickListener(this);
        greyStar3.setOnClickListener(this);
        greyStar4.setOnClickListener(this);
        greyStar5.setOnClickListener(this);
        // Waits for the first layout pass so the views have their sizes before the frame animation
        // starts.
        hand.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16; older versions only have the
                // deprecated removeGlobalOnLayoutListener. Removing the listener makes
                // showCommentFrame run only once, since global layout fires on every layout pass.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    hand.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    hand.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                showCommentFrame();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the hand counts as five stars, and each star's filled and grey views map to
            // the same score.
            case R.id.iv_hand:
            case R.id.iv_star5:
            case R.id.iv_grey_star5:
                setRating(5);
                EventTracker.trackEvent(context, EventTracker.pageRate, EventTracker.eventClick, "5 star");
                break;
            case R.id.iv_star4:
            case R.id.iv_grey_star4:
                setRating(4);
                EventTracker.trackEvent(context, EventTracker.pageRate, EventTracker.eventClick, "4 star");
                break;
            case R.id.iv_star3:
            case R.id.iv_grey_star3:
                setRating(3);
                EventTracker.trackEvent(context, EventTracker.pageRate, EventTracker.eventClick, "3 star");
                break;
            case R.id.iv_star2:
            case R.id.iv_grey_star2:
                setRating(2);
                EventTracker.trackEvent(context, EventTracker.pageRate, EventTracker.eventClick, "2 star");
                break;
            case R.id.iv_star1:
            case R.id.iv_grey_star1:
                setRating(1);
                EventTracker.trackEvent(context, EventTracker.pageRate, EventTracker.eventClick, "1 star");
                break;
            // Reachable only after a rating, because OK is enabled in setRating.
            case R.id.btn_ok:
                exitWithAnimation(true);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(-1, -1);
        setContentView(R.layout.activity_comment);
        EventTracker.trackEvent(context, EventTracker.pageRate, EventTracker.eventShow, "五角星弹窗");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed here so that the closing animation plays instead of an immediate
            // finish; other keys go to the default handling.
            case KeyEvent.KEYCODE_BACK:
                exitWithAnimation(false);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
