/*
 * Scrolls its one child along the axes that axisMode enables, by finger drag, fling, page snap or
 * calls to scrollTo, smoothScrollTo and fling. onInterceptTouchEvent decides when a gesture
 * belongs to this view rather than a child. onTouchEvent turns moves into scrollTo calls and a
 * release into a fling or page snap, while the OverScroller drives animated scrolls through
 * computeScroll each frame. Every position passes through scrollTo, so the offset stays between 0
 * and the child size minus the view size.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

/**
 * A view that scrolls its one child on either axis or both: by drag, fling, page or call.
 */
public class TwoWayScrollView extends ViewGroup {
    /** True while a scroll started by smoothScrollTo or fling runs. */
    public boolean autoScrolling;
    /** 1 horizontal, 2 vertical, 3 both, 4 none. */
    private int axisMode = 2;
    /**
     * When true, a release snaps to the nearest whole page instead of flinging.
     */
    private boolean paging;
    private final OverScroller scroller;
    /**
     * Density-scaled ViewConfiguration values: the move needed before a drag starts, and the fling
     * speed range in pixels per second.
     */
    private final int touchSlop;
    private final int minimumVelocity;
    private final int maximumVelocity;
    /**
     * Obtained at a gesture's first event and recycled at its release, so it is null between
     * gestures.
     */
    private VelocityTracker velocityTracker;
    /**
     * The last touch point, used for drag deltas and shared by both touch methods.
     */
    private float lastX;
    private float lastY;
    private boolean dragging;

    public TwoWayScrollView(Context context) {
        super(context);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setScrollAxisMode(int mode) {
        axisMode = mode;
    }

    /** Pages: a released drag or fling settles on a whole page. */
    public void setVerticalScrollFlag(boolean pagingEnabled) {
        paging = pagingEnabled;
    }

    private boolean scrollsX() {
        return axisMode == 1 || axisMode == 3;
    }

    private boolean scrollsY() {
        return axisMode == 2 || axisMode == 3;
    }

    /**
     * Child width minus view width, never below 0. For example, a child of 1000 in a view of 400
     * gives 600.
     */
    private int maxScrollX() {
        return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getMeasuredWidth() - getWidth());
    }

    private int maxScrollY() {
        return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getMeasuredHeight() - getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent offers; the child is not measured here, and maxScrollX and
        // maxScrollY read its measured size as it stands.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            // The child always sits at the origin; scrolling moves this view's offset, not the
            // child.
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
        // Re-clamps the offset so a shrunken child or a grown view leaves no scroll past the new
        // end.
        scrollTo(getScrollX(), getScrollY());
    }

    /** Scrolls to the position, kept inside the content. */
    @Override
    public void scrollTo(int x, int y) {
        // For example, with maxScrollX 600, x -20 becomes 0 and x 900 becomes 600.
        super.scrollTo(Math.max(0, Math.min(x, maxScrollX())), Math.max(0, Math.min(y, maxScrollY())));
    }

    public void smoothScrollTo(int x, int y) {
        x = Math.max(0, Math.min(x, maxScrollX()));
        y = Math.max(0, Math.min(y, maxScrollY()));
        // Stops any running animation, so the new one starts from the current offset.
        scroller.forceFinished(true);
        autoScrolling = true;
        scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY());
        // The frame this schedules calls computeScroll, which applies each step.
        postInvalidateOnAnimation();
    }

    public void fling(int velocityX, int velocityY) {
        scroller.forceFinished(true);
        autoScrolling = true;
        // Velocity on an axis that does not scroll is dropped, and the fling stays within 0 to the
        // maximum on each axis.
        scroller.fling(getScrollX(), getScrollY(), scrollsX() ? velocityX : 0, scrollsY() ? velocityY : 0,
                0, maxScrollX(), 0, maxScrollY());
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, each frame moves to its point and asks for another; once it
        // ends, autoScrolling drops.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        } else {
            autoScrolling = false;
        }
    }

    @Override
    protected int computeHorizontalScrollRange() {
        // The scrollbar extent is the child's size, or the view's own size when there is no child,
        // which leaves nothing to scroll.
        return getChildCount() == 0 ? getWidth() : getChildAt(0).getMeasuredWidth();
    }

    @Override
    protected int computeVerticalScrollRange() {
        return getChildCount() == 0 ? getHeight() : getChildAt(0).getMeasuredHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // A down during an animation is taken at once, so the finger catches the moving
                // content instead of a child getting a tap.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - lastX);
                float dy = Math.abs(event.getY() - lastY);
                // Only moves on a scrolling axis count. The start point is reset so the drag
                // begins without a jump of the slop distance.
                if ((scrollsX() && dx > touchSlop) || (scrollsY() && dy > touchSlop)) {
                    dragging = true;
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            default:
                // Up, cancel and any other action end the take-over, so the next gesture starts
                // with the children.
                dragging = false;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops a running fling or page animation where it is.
                scroller.forceFinished(true);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is old minus new, because content moves against the finger. The int
                // cast drops fractions, and lastX and lastY stay put until a whole pixel is
                // reached, so two moves of 0.6 add up to a scroll of 1.
                int dx = scrollsX() ? (int) (lastX - event.getX()) : 0;
                int dy = scrollsY() ? (int) (lastY - event.getY()) : 0;
                if (dx != 0 || dy != 0) {
                    scrollTo(getScrollX() + dx, getScrollY() + dy);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pixels per second, capped at maximumVelocity, then negated into scroll
                // direction.
                velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                int vx = (int) -velocityTracker.getXVelocity();
                int vy = (int) -velocityTracker.getYVelocity();
                if (paging) {
                    // Rounds to the nearest page and ignores velocity. With width 400 and scrollX
                    // 650, 1.625 rounds to 2, giving 800; a zero size gives 0.
                    int pageX = getWidth() == 0 ? 0 : Math.round((float) getScrollX() / getWidth()) * getWidth();
                    int pageY = getHeight() == 0 ? 0 : Math.round((float) getScrollY() / getHeight()) * getHeight();
                    smoothScrollTo(pageX, pageY);
                } else if (Math.abs(vx) > minimumVelocity || Math.abs(vy) > minimumVelocity) {
                    fling(vx, vy);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                break;
            default:
                break;
        }
        // Consumes every event, so a touch reaching this view is not handed back to its parent.
        return true;
    }
}
