/*
 * A ScrollView with a collapsible header. Finger drags resize the header between its full height
 * and a third of that, and the height drives four progress values: these recolor the text, shrink
 * and fade the background circle, slide the memory info row and rotate a swipe arrow.
 * setHeaderLayout must run before any touch, since it captures the header, its child views and
 * both heights. On finger up, a drag that resized the header is finished by animateHeader toward
 * fully collapsed or fully expanded. A fast drag that did not resize it instead animates the
 * scroll position, and touchEnabled swallows touches while a header animation chain runs.
 */
package com.vellelix.cleanmyphone.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.utils.ColorUtils;
import com.vellelix.cleanmyphone.utils.DebugLog;
import com.vellelix.cleanmyphone.utils.DensityUtils;
import com.vellelix.cleanmyphone.utils.DeviceInfo;

/**
 * 带回弹头布局的ScrollView
 */
public class CustomScrollView extends ScrollView {
    private static final String TAG = "CustomScrollView";

    /**
     * Raw Y of the previous touch event, used to turn each ACTION_MOVE into a delta.
     */
    private int lastTouchY;
    /**
     * Raw Y where the gesture began. A value of 0 means no gesture is in progress, and ACTION_UP
     * resets it to 0.
     */
    private int touchStartY;
    /**
     * True when the last move delta was negative, meaning the finger moved up. It picks collapse
     * over expand in animateHeader and the direction of the fling.
     */
    private boolean draggingUp;
    /**
     * Chooses the branch in scrollHeader. It turns false when a drag clamps the header to
     * collapsedHeight and true again when it reaches expandedHeight.
     */
    private boolean headerExpanded = true;
    private boolean headerCollapsed;
    /**
     * Cleared at the start of every scrollHeader call and set when that call changed the height,
     * so on ACTION_UP it reflects only the last move.
     */
    private boolean headerChanged;

    // 默认可点击状态
    private boolean touchEnabled = true;

    private long touchStartTime;
    private RelativeLayout headerLayout;
    private LinearLayout.LayoutParams headerLayoutParams;
    /**
     * Matches textColorProgress after each drag: 0 at full height, 1 at collapsed height.
     */
    private float rotationProgress;
    /**
     * Equals 1 at full height, 0 halfway between the two heights and -1 at collapsed height.
     * Values below 0 are clamped when applied.
     */
    private float imageScale;
    private ImageView bgImageView;
    private RelativeLayout.LayoutParams imageLayoutParams;
    private LinearLayout memoryInfoLayout;
    private RelativeLayout.LayoutParams memoryInfoLayoutParams;
    private LinearLayout parentInfoLayout;
    private LinearLayout.LayoutParams parentInfoLayoutParams;
    private TextView memoryValueView;
    private TextView parentValueView;
    private TextView parentUnitView;
    /**
     * Held for dp conversions and, in setHeaderLayout, cast to Activity to find the swipe icon.
     */
    private Context context;
    /**
     * A 0 here means not yet computed, and it is filled on the first updateMemoryInfoLayout call.
     * The right padding reaches this value at fraction 1.
     */
    private int memoryInfoPaddingMax;
    /**
     * The left margin applied to the parent info row at fraction 1. It is filled lazily like
     * memoryInfoPaddingMax.
     */
    private int memoryInfoMarginStart;
    /**
     * Equals 1 at collapsed height and falls to 0 once the header is half of collapsedHeight
     * taller, then goes negative (clamped when applied).
     */
    private float memoryInfoProgress;
    private ImageView swipeImageView;
    private float textColorProgress;
    /**
     * Fades together with the background circle in updateImageSize.
     */
    private RoundRippleView rippleView;
    /**
     * Read from the header's layout params in setHeaderLayout. The header therefore needs an exact
     * pixel height, because the value is used directly in arithmetic.
     */
    private int expandedHeight;
    /**
     * A third of expandedHeight, truncated, so 600 gives 200 and 601 also gives 200.
     */
    private int collapsedHeight;
    /**
     * The circle's full size at scale 1, taken from its layout height.
     */
    private int imageBaseHeight;

    public CustomScrollView(Context context) {
        super(context);
        this.context = context;
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * 旋转上滑图标
     *
     * @param fraction 旋转进度（0~1）
     */
    private void rotateSwipeIcon(float fraction) {
        DebugLog.logDebug(TAG, "f4:" + fraction);
        // Clamping keeps the angle between 0 and 180 degrees even when the header has been pulled
        // past expandedHeight and the progress has gone negative. A fraction of 0.5 gives 90
        // degrees.
        if (fraction < 0) {
            fraction = 0;
        }
        if (fraction > 1) {
            fraction = 1;
        }
        swipeImageView.setRotation(180 * fraction);
    }

    /**
     * 滑动动画
     *
     * @param force 为true时总是执行动画
     */
    private void animateHeader(boolean force) {
        // 头布局已完全展开或完全折叠时不执行动画
        if (force || (imageScale != 1 || memoryInfoProgress != -1 || textColorProgress != 0 || rotationProgress != 0)
                && (imageScale != -1 || memoryInfoProgress != 1 || textColorProgress != 1 || rotationProgress != 1)) {
            // 禁止点击
            touchEnabled = false;
            // moveUp是否往上滑
            DebugLog.logDebug(TAG, "moveUp: " + draggingUp);
            // Collapse path. Text color and arrow rotation animate in parallel over the summed
            // duration, while height, then image scale, then memory row run one after another.
            // Each step takes 100 ms if it has distance to cover and 10 ms if not, and touch is
            // re-enabled only when the last step ends.
            if (draggingUp) { // 上滑处理
                // 无变化动画执行时间10ms，有变化动画执行时间100ms
                int duration = 0;
                // Example with heights 600 and 200 at 400, imageScale 0 and memoryInfoProgress -1:
                // 100 + 10 + 100 = 210 ms. This matches the three chained steps, so color and
                // rotation finish with them.
                if (headerLayoutParams.height > collapsedHeight) {
                    duration = duration + 100;
                } else {
                    duration = duration + 10;
                }
                if (imageScale > 0) {
                    duration = duration + 100;
                } else {
                    duration = duration + 10;
                }
                if (memoryInfoProgress < 1.0f) {
                    duration = duration + 100;
                } else {
                    duration = duration + 10;
                }
                // 动画开始，减小尺寸
                ValueAnimator textColorAnim = ValueAnimator.ofFloat(textColorProgress, 1.0f);
                textColorAnim.setDuration(duration);
                textColorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float fraction = (float) animation.getAnimatedValue();
                        updateTextColors(fraction);
                    }
                });
                textColorAnim.start();
                // SwipeIcon顺时针旋转180°
                ValueAnimator swipeImageViewAnim = ValueAnimator.ofFloat(rotationProgress, 1.0f);
                swipeImageViewAnim.setDuration(duration);
                swipeImageViewAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float fraction = (float) animation.getAnimatedValue();
                        rotateSwipeIcon(fraction);
                    }
                });
                swipeImageViewAnim.start();
                // Every frame writes the shared headerLayoutParams object and reapplies it, so the
                // header is relaid out at each height.
                ValueAnimator heightAnimator = ValueAnimator.ofInt(headerLayoutParams.height, collapsedHeight);
                if (headerLayoutParams.height > collapsedHeight) {
                    heightAnimator.setDuration(100);
                } else {
                    heightAnimator.setDuration(10);
                }
                heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int h = (int) animation.getAnimatedValue();
                        headerLayoutParams.height = h;
                        headerLayout.setLayoutParams(headerLayoutParams);
                    }
                });
                heightAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Built only when the height animation ends. The update callbacks never
                        // write imageScale or memoryInfoProgress, so these fields still hold the
                        // values from the last drag.
                        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(imageScale, 0);
                        if (imageScale > 0) {
                            scaleAnimator.setDuration(100);
                        } else {
                            scaleAnimator.setDuration(10);
                        }
                        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float progress = (float) animation.getAnimatedValue();
                                updateImageSize(progress);
                            }
                        });
                        scaleAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                ValueAnimator progressAnimator = ValueAnimator.ofFloat(memoryInfoProgress, 1.0f);
                                if (memoryInfoProgress < 1.0f) {
                                    progressAnimator.setDuration(100);
                                } else {
                                    progressAnimator.setDuration(10);
                                }
                                progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        float fraction = (float) animation.getAnimatedValue();
                                        updateMemoryInfoLayout(fraction);
                                    }
                                });
                                progressAnimator.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // 可点击
                                        touchEnabled = true;
                                        // With these flags, the next scrollHeader call takes the
                                        // collapsed branch and scrolls content before it grows the
                                        // header.
                                        headerCollapsed = true;
                                        headerExpanded = false;
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                                progressAnimator.start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        scaleAnimator.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                heightAnimator.start();
            } else { // 下滑处理
                // 扩大尺寸
                int duration = 0;
                // Expand path. It mirrors the collapse path but chains height, then memory row,
                // then image scale, so the circle regrows last.
                if (headerLayoutParams.height < expandedHeight) {
                    duration = duration + 100;
                } else {
                    duration = duration + 10;
                }
                if (memoryInfoProgress > 0) {
                    duration = duration + 100;
                } else {
                    duration = duration + 10;
                }
                if (imageScale < 1.0f) {
                    duration = duration + 100;
                } else {
                    duration = duration + 10;
                }
                ValueAnimator textColorAnim = ValueAnimator.ofFloat(textColorProgress, 0.0f);
                textColorAnim.setDuration(duration);
                textColorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float fraction = (float) animation.getAnimatedValue();
                        updateTextColors(fraction);
                    }
                });
                textColorAnim.start();

                ValueAnimator swipeImageViewAnim = ValueAnimator.ofFloat(rotationProgress, 0);
                swipeImageViewAnim.setDuration(duration);
                swipeImageViewAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float fraction = (float) animation.getAnimatedValue();
                        rotateSwipeIcon(fraction);
                    }
                });
                swipeImageViewAnim.start();

                ValueAnimator heightAnimator = ValueAnimator.ofInt(headerLayoutParams.height, expandedHeight);
                if (headerLayoutParams.height < expandedHeight) {
                    heightAnimator.setDuration(100);
                } else {
                    heightAnimator.setDuration(10);
                }
                heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int h = (int) animation.getAnimatedValue();
                        headerLayoutParams.height = h;
                        headerLayout.setLayoutParams(headerLayoutParams);
                    }
                });
                heightAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Slides the memory row back toward fraction 0 before the circle regrows.
                        ValueAnimator progressAnimator = ValueAnimator.ofFloat(memoryInfoProgress, 0);
                        if (memoryInfoProgress > 0) {
                            progressAnimator.setDuration(100);
                        } else {
                            progressAnimator.setDuration(10);
                        }
                        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float fraction = (float) animation.getAnimatedValue();
                                updateMemoryInfoLayout(fraction);
                            }
                        });
                        progressAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                ValueAnimator scaleAnimator = ValueAnimator.ofFloat(imageScale, 1.0f);
                                if (imageScale < 1.0f) {
                                    scaleAnimator.setDuration(100);
                                } else {
                                    scaleAnimator.setDuration(10);
                                }
                                scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        float progress = (float) animation.getAnimatedValue();
                                        updateImageSize(progress);
                                    }
                                });
                                scaleAnimator.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // 可点击
                                        touchEnabled = true;
                                        // Restores the expanded flags, so the next drag takes the
                                        // first branch of scrollHeader again.
                                        headerCollapsed = false;
                                        headerExpanded = true;
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                                scaleAnimator.start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        progressAnimator.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                heightAnimator.start();
            }
        }
    }

    private void updateTextColors(float fraction) {
        // Mixes the two colour resources by the clamped fraction. The three value and unit texts
        // always share one color.
        DebugLog.logDebug(TAG, "f3:" + fraction);
        if (fraction < 0) {
            fraction = 0;
        }
        if (fraction > 1) {
            fraction = 1;
        }
        // 设置背景视图中的文字
        int blendColor = ColorUtils.blendColors(getResources().getColor(R.color.blue_bg), getResources().getColor(R.color.white), fraction);
        memoryValueView.setTextColor(blendColor);
        parentUnitView.setTextColor(blendColor);
        parentValueView.setTextColor(blendColor);
    }

    private void updateImageSize(float progress) {
        DebugLog.logDebug(TAG, "f1:" + progress);
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 1) {
            progress = 1;
        }
        // 更新背景圆框大小
        imageLayoutParams.height = (int) (imageBaseHeight * progress);
        imageLayoutParams.width = imageLayoutParams.height;
        bgImageView.setLayoutParams(imageLayoutParams);
        // 并渐变布局
        bgImageView.setAlpha(progress);
        rippleView.setAlpha(progress);
    }

    /**
     * A fraction of 0 gives no right padding and no left margin. A fraction of 1 gives 160 dp
     * padding and a -9 dp margin, with linear steps between.
     */
    private void updateMemoryInfoLayout(float fraction) {
        DebugLog.logDebug(TAG, "f2:" + fraction);
        if (fraction < 0) {
            fraction = 0;
        }
        if (fraction > 1) {
            fraction = 1;
        }
        // 更新内存条件信息布局
        if (memoryInfoPaddingMax == 0) {
            memoryInfoPaddingMax = DensityUtils.dpToPx(context, 160f);
        }
        if (memoryInfoMarginStart == 0) {
            memoryInfoMarginStart = DensityUtils.dpToPx(context, -9f);
        }
        memoryInfoLayout.setPadding(0, 0, (int) (fraction * memoryInfoPaddingMax), 0);
        parentInfoLayoutParams.leftMargin = (int) (fraction * memoryInfoMarginStart);
        parentInfoLayout.setLayoutParams(parentInfoLayoutParams);
    }

    /**
     * py is the finger movement since the last event in raw px, negative when moving up. The
     * method resizes or scrolls according to the current state, then recomputes and applies all
     * four progress values.
     */
    public void scrollHeader(int py) {
        // 滑动时移动头布局高度距离为py
        headerChanged = false;
        draggingUp = py < 0;
        if (headerExpanded) {
            // At full height only an upward drag shrinks the header, and a downward drag changes
            // nothing here.
            if (headerLayoutParams.height == expandedHeight) {
                if (py < 0) {
                    headerLayoutParams.height += py;
                    headerLayout.setLayoutParams(headerLayoutParams);
                    headerChanged = true;
                }
            } else {
                // 更新布局高度
                headerLayoutParams.height += py;
                // Reaching the minimum flips the state, so later moves use the collapsed branch
                // and scroll the content instead.
                if (headerLayoutParams.height < collapsedHeight) {
                    headerLayoutParams.height = collapsedHeight;
                    headerCollapsed = true;
                    headerExpanded = false;
                }
                if (headerLayoutParams.height > expandedHeight) {
                    headerLayoutParams.height = expandedHeight;
                }
                headerLayout.setLayoutParams(headerLayoutParams);
                headerChanged = true;
            }
        } else {
            // 头布局已处于折叠状态，再次拉动时更新高度
            if (headerLayoutParams.height == collapsedHeight) {
                if (py < 0) {
                    // onTouchEvent never calls super, so content is scrolled by hand here. With py
                    // -20 at scroll 100, the scroll moves to 120.
                    scrollTo(0, getScrollY() - py);
                } else {
                    // A downward drag grows the header only once the content is back at the top.
                    // Otherwise it first scrolls the content down.
                    if (getScrollY() == 0) {
                        headerLayoutParams.height += py;
                        headerLayout.setLayoutParams(headerLayoutParams);
                        headerChanged = true;
                    } else {
                        scrollTo(0, getScrollY() - py);
                    }
                }
            } else {
                // Between the two heights, the header follows the finger and is clamped to the
                // range. Reaching full height switches back to the expanded state.
                headerLayoutParams.height += py;
                if (headerLayoutParams.height > expandedHeight) {
                    // 完全回弹到位
                    headerLayoutParams.height = expandedHeight;
                    headerCollapsed = false;
                    headerExpanded = true;
                }
                if (headerLayoutParams.height < collapsedHeight) {
                    headerLayoutParams.height = collapsedHeight;
                }
                headerLayout.setLayoutParams(headerLayoutParams);
                headerChanged = true;
            }
        }
        // 更新完头布局尺寸后，各子View的动画过渡效果
        if (headerChanged) {
            // *更改背景圆框大小的百分比系数（并获取过渡动画变化时值）
            imageScale = 1 - (expandedHeight - headerLayoutParams.height) * 1.0f / ((expandedHeight - collapsedHeight) / 2);
            // *移动内存条件信息布局的百分比系数（伸缩动画效果）
            memoryInfoProgress = 1 - (headerLayoutParams.height - collapsedHeight) * 1.0f / (collapsedHeight / 2);
            // *计算文字颜色的百分比系数
            textColorProgress = (expandedHeight - headerLayoutParams.height) * 1.0f / (expandedHeight - collapsedHeight);
            // 根据滑动距离更改箭头图标旋转角度（等比例变换）
            rotationProgress = textColorProgress;

            // Worked case with heights 600 and 200. At 500, text is 0.25 blended, the circle is at
            // 0.5 and memory progress is -2, which applies as 0. At 400, the circle is gone. The
            // row moves only over the last 100 px above 200, because the divisors (E−C)/2 and C/2
            // use integer division.
            updateTextColors(textColorProgress);
            updateImageSize(imageScale);
            updateMemoryInfoLayout(memoryInfoProgress);

            // The arrow turns in step with the color blend, reaching 180 degrees at collapsed
            // height.
            rotateSwipeIcon(rotationProgress);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Swallows every event while a header animation chain runs, so drags cannot fight the
        // animators.
        if (!touchEnabled) return true;

        // Always returns true without calling super, so ScrollView's own drag and fling never run.
        // All movement comes from scrollHeader and the animator below.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                DebugLog.logDebug(TAG, "MotionEvent.ACTION_DOWN");
                touchStartY = (int) event.getRawY();
                lastTouchY = touchStartY;

                touchStartTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                DebugLog.logDebug(TAG, "MotionEvent.ACTION_UP");
                // A start of 0 means no tracked gesture, so a stray ACTION_UP does nothing but
                // reset.
                if (touchStartY > 0) {
                    long delay = System.currentTimeMillis() - touchStartTime;
                    // Prevents a division by zero when DOWN and UP fall in the same millisecond.
                    if (delay <= 0) delay = 1L;
                    int offset = (int) event.getRawY() - touchStartY;
                    // offset * 1000 计算：px/s
                    float speed = Math.abs(offset) * 1000 / delay;
                    DebugLog.logDebug(TAG, "speed: " + speed + "/秒");
                    // A gesture whose last move resized the header always ends by snapping it
                    // fully open or shut, whatever the speed.
                    if (headerChanged) {
                        // 启动头布局动画
                        animateHeader(false);
                    } else if (speed > DensityUtils.dpToPx(context, 500f)) { // 触发回弹动画条件：滑动速度 > 500dp/s
                        int toY = getScrollY();
                        ValueAnimator animator;
                        if (draggingUp) { // 回弹到最底部
                            // Screen height serves as a scroll target past the end. ScrollView
                            // clamps scrollTo to its range, so this stops at the bottom.
                            animator = ValueAnimator.ofInt(toY, DeviceInfo.getScreenHeight(context));
                        } else {
                            animator = ValueAnimator.ofInt(toY, 0);
                        }
                        animator.setDuration(300);
                        animator.setInterpolator(new DecelerateInterpolator());
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int y = (int) animation.getAnimatedValue();
                                scrollTo(0, y);
                            }
                        });
                        animator.start();
                    }
                }
                // Resets to the "no gesture" sentinel, so the next DOWN or MOVE starts fresh.
                touchStartY = 0;
                lastTouchY = 0;

                touchStartTime = 0L;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no tracked start begins the gesture here, so its first delta is 0.
                if (touchStartY == 0) {
                    touchStartY = (int) event.getRawY();
                    lastTouchY = touchStartY;

                    touchStartTime = System.currentTimeMillis();
                }

                int dragY = (int) event.getRawY();
                // Positive when the finger moves down, which grows the header or scrolls the
                // content toward the top.
                int offsetY = dragY - lastTouchY;

                scrollHeader(offsetY);

                lastTouchY = dragY;
                break;
        }
        return true;
    }

    /**
     * Must be called once before any touch. The header must sit in a LinearLayout and contain the
     * looked-up child ids.
     */
    public void setHeaderLayout(RelativeLayout headerLayout) {
        this.headerLayout = headerLayout;
        headerLayoutParams = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
        expandedHeight = headerLayoutParams.height;
        // Collapsed height is a third of full height, so 600 px collapses to 200 px.
        collapsedHeight = (int) (expandedHeight / 3f);

        /** background circle */
        bgImageView = headerLayout.findViewById(R.id.iv_memory_bg);
        imageLayoutParams = (RelativeLayout.LayoutParams) bgImageView.getLayoutParams();
        // The circle's current layout height becomes the size that updateImageSize scales down
        // from.
        imageBaseHeight = imageLayoutParams.height;

        /** memory info layout */
        memoryInfoLayout = headerLayout.findViewById(R.id.ll_memory_info);
        memoryInfoLayoutParams = (RelativeLayout.LayoutParams) memoryInfoLayout.getLayoutParams();

        parentInfoLayout = headerLayout.findViewById(R.id.ll_parent_info);
        parentInfoLayoutParams = (LinearLayout.LayoutParams) parentInfoLayout.getLayoutParams();

        memoryValueView = headerLayout.findViewById(R.id.tv_memory_value);
        parentValueView = headerLayout.findViewById(R.id.tv_parent_value);
        parentUnitView = headerLayout.findViewById(R.id.tv_parent_unit);

        rippleView = headerLayout.findViewById(R.id.mRoundRippleView);

        // Found in the activity rather than the header, so the context passed to the constructor
        // must be an Activity.
        swipeImageView = ((Activity) context).findViewById(R.id.iv_swipe);
    }

}
