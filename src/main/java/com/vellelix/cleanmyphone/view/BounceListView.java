/*
 * Lets the list be pulled past its top or bottom edge by up to 80 dp. It does this by swapping the
 * vertical over-scroll limit that ListView passes up with a fixed pixel distance, which is
 * computed once in every constructor.
 */
package com.vellelix.cleanmyphone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 上下拉时可回弹的ListView
 */
public class BounceListView extends ListView {
    /**
     * 拉动时X坐标不变 Y坐标变化的最大距离值，也就是拉到底部时、view不能继续拉动的最大距离
     */
    private static final int BOUNCE_DISTANCE_DP = 80;

    /**
     * 最大距离px值
     */
    private int bounceDistance;

    private Context context;

    public BounceListView(Context context) {
        super(context);
        // The context is stored before computeBounceDistance runs, because that method reads the
        // display metrics through this field.
        this.context = context;
        computeBounceDistance();
    }

    public BounceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        computeBounceDistance();
    }

    public BounceListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        computeBounceDistance();
    }

    private void computeBounceDistance() {
        // 计算px值
        final float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to px with the density factor and truncates, so a density of 3.0 gives 80 ×
        // 3.0 = 240 px and a density of 1.5 gives 120 px.
        bounceDistance = (int) (BOUNCE_DISTANCE_DP * density);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only maxOverScrollY is replaced. The horizontal limit and all other arguments pass
        // through unchanged, so ListView's own logic still decides when over-scrolling happens.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                bounceDistance, isTouchEvent);
    }
}
