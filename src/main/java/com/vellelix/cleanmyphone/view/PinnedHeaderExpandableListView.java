/*
 * An ExpandableListView that draws a pinned header over its top edge for the group of the first
 * visible row, and expands or collapses groups on taps. The list is its own scroll and group-click
 * listener, so scrolls and layouts pass the first visible group and child to updateHeader.
 * updateHeader asks the adapter for a header state, then positions, fades or hides the header. The
 * adapter must implement both ExpandableListAdapter and the nested PinnedHeaderAdapter, which also
 * stores each group's expanded state. setHeaderView supplies the header, onMeasure sizes it, and
 * dispatchDraw paints it after the rows.
 */
package com.vellelix.cleanmyphone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener, ExpandableListView.OnGroupClickListener{

    /**
     * The STATE_ constants serve both as header states returned by getHeaderState and as per-group
     * states kept through getGroupState and setGroupState.
     */
    public interface PinnedHeaderAdapter {
        public static final int STATE_HIDDEN = 0;
        public static final int STATE_VISIBLE = 1;
        public static final int STATE_PUSHED_UP = 2;
        public void configureHeader(View header, int groupPosition, int childPosition, int alpha);
        public int getGroupState(int groupPosition);
        public void setGroupState(int groupPosition, int state);
        public int getHeaderState(int groupPosition, int childPosition);
    }

    private static final int MAX_ALPHA = 255;

    private View headerView;
    private PinnedHeaderAdapter pinnedAdapter;
    private boolean headerVisible;
    private int headerWidth;
    private int headerHeight;
    /**
     * Holds the header state from the previous layout. The initial -1 matches no state, so the
     * first layout with both an adapter and a header places the header at the origin.
     */
    private int lastHeaderState = -1;
    /**
     * Records where the current touch went down, so a tap on the header can be told apart from a
     * drag.
     */
    private float downX, downY;

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
        init();
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnScrollListener(this);
        setOnGroupClickListener(this);
    }

    /**
     * Acts on the group of the first visible row, which is the group the header shows. A stored
     * state of 1 (visible) means the group is expanded and gets collapsed; any other state expands
     * it. setSelectedGroup then brings that group's row to the top.
     */
    private void toggleGroup() {
        long expandableListPosition = getExpandableListPosition(getFirstVisiblePosition());
        int groupPos = ExpandableListView.getPackedPositionGroup(expandableListPosition);
        if (pinnedAdapter.getGroupState(groupPos) == 1) {
            collapseGroup(groupPos);
            pinnedAdapter.setGroupState(groupPos, PinnedHeaderAdapter.STATE_HIDDEN);
        } else {
            expandGroup(groupPos);
            pinnedAdapter.setGroupState(groupPos, PinnedHeaderAdapter.STATE_VISIBLE);
        }
        setSelectedGroup(groupPos);
    }

    public void updateHeader(int groupPosition, int childPosition) {
        // Returns until a header view and an adapter exist and the adapter has at least one group.
        if (headerView == null || pinnedAdapter == null || ((ExpandableListAdapter) pinnedAdapter).getGroupCount() == 0) {
            return;
        }
        int state = pinnedAdapter.getHeaderState(groupPosition, childPosition);
        switch (state) {
            case PinnedHeaderAdapter.STATE_HIDDEN:
                headerVisible = false;
                break;

            case PinnedHeaderAdapter.STATE_VISIBLE:
                pinnedAdapter.configureHeader(headerView, groupPosition, childPosition, MAX_ALPHA);
                // The header is laid out again only when its position changed.
                if (headerView.getTop() != 0) {
                    headerView.layout(0, 0, headerWidth, headerHeight);
                }
                headerVisible = true;
                break;

            case PinnedHeaderAdapter.STATE_PUSHED_UP:
                View firstView = getChildAt(0);
                int bottom = firstView.getBottom();
                int itemHeight = headerView.getHeight();
                int y;
                int alpha;
                // The header slides up as the first row's bottom edge passes it. With header
                // height 60 and bottom 45, y = -15 and alpha = 255 * 45 / 60 = 191. Once the
                // bottom reaches 60, the header sits at 0 and is fully opaque.
                if (bottom < itemHeight) {
                    y = (bottom - itemHeight);
                    alpha = MAX_ALPHA * (itemHeight + y) / itemHeight;
                } else {
                    y = 0;
                    alpha = MAX_ALPHA;
                }
                pinnedAdapter.configureHeader(headerView, groupPosition, childPosition, alpha);
                if (headerView.getTop() != y) {
                    headerView.layout(0, y, headerWidth, y + headerHeight);
                }
                headerVisible = true;
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The header is drawn after the rows, so it covers them. It is never added as a child
        // here, so drawChild uses the position set by layout in updateHeader.
        super.dispatchDraw(canvas);
        if (headerVisible) {
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if (pinnedAdapter.getGroupState(groupPosition) == PinnedHeaderAdapter.STATE_HIDDEN) {
            pinnedAdapter.setGroupState(groupPosition, PinnedHeaderAdapter.STATE_VISIBLE);
            parent.expandGroup(groupPosition);
        } else if (pinnedAdapter.getGroupState(groupPosition) == PinnedHeaderAdapter.STATE_VISIBLE) {
            pinnedAdapter.setGroupState(groupPosition, PinnedHeaderAdapter.STATE_HIDDEN);
            parent.collapseGroup(groupPosition);
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        long expandableListPosition = getExpandableListPosition(getFirstVisiblePosition());
        int groupPosition = ExpandableListView.getPackedPositionGroup(expandableListPosition);
        int childPosition = ExpandableListView.getPackedPositionChild(expandableListPosition);
        // Before an adapter is set there is no header state: the last one stands.
        int state = pinnedAdapter != null ? pinnedAdapter.getHeaderState(groupPosition, childPosition) : lastHeaderState;
        // A change of header state puts the header back at the origin before updateHeader
        // positions it again.
        if (headerView != null && pinnedAdapter != null && state != lastHeaderState) {
            lastHeaderState = state;
            headerView.layout(0, 0, headerWidth, headerHeight);
        }
        updateHeader(groupPosition, childPosition);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The header is measured with the list's own specs, and its size drives its layout and the
        // touch area used in onTouchEvent.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        long flatPos = getExpandableListPosition(firstVisibleItem);
        updateHeader(ExpandableListView.getPackedPositionGroup(flatPos), ExpandableListView.getPackedPositionChild(flatPos));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!headerVisible)
            return super.onTouchEvent(event);
        // The header area is the box from 0,0 to the header size. Consuming ACTION_DOWN inside it
        // keeps the gesture here, so ACTION_UP arrives. A release still inside the box toggles the
        // group, and everything else goes to normal list handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                if (downX <= headerWidth && downY <= headerHeight)
                    return true;
                break;

            case MotionEvent.ACTION_UP:
                float x = event.getX();
                float y = event.getY();
                float offsetX = Math.abs(x - downX);
                float offsetY = Math.abs(y - downY);
                if (x <= headerWidth && y <= headerHeight && offsetX <= headerWidth && offsetY <= headerHeight) {
                    if (headerView != null)
                        toggleGroup();
                    return true;
                }
                break;
            default:break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // The cast throws ClassCastException unless the adapter also implements
        // PinnedHeaderAdapter. updateHeader relies on the reverse cast to ExpandableListAdapter.
        pinnedAdapter = (PinnedHeaderAdapter) adapter;
    }

    public void setHeaderView(View view) {
        headerView = view;
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (headerView != null) {
            // Turning off the fading edge keeps the top of the list, where the header sits, from
            // being faded.
            setFadingEdgeLength(0);
        }
        // requestLayout makes onMeasure size the new header and onLayout place it.
        requestLayout();
    }

}
