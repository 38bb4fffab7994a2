/*
 * Maps scroll-view events to the segment's handlers. Each of the four is-methods enables its
 * behaviour only when the matching handler flag is set on the segment. Each event looks up its
 * handler by key in the current scrollingEvents table. onScrollReset hides the refresh rows when
 * the segment has a list.
 */
package app.image;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

/**
 * A segment's scrolling events: the top end (vertical) pulls to refresh and reaches the
 * beginning, the bottom end (horizontal) pushes to refresh and reaches the end. Each runs its
 * handler from the scrollingEvents table with the segment.
 */
final class ScrollEventListenerImpl implements ScrollEventListener {
    private final SegmentedWidget widget;

    ScrollEventListenerImpl(SegmentedWidget widget) {
        this.widget = widget;
    }

    private void post(String key) {
        // The table is read on every event, so handlers changed after creation are used; a value
        // that is not a table posts nothing.
        Object events = widget.getProperty(SegmentedWidget.scrollingEventsKey);
        if (events instanceof LuaTable) {
            LuaWidget.postCallback(((LuaTable) events).getTable(key), widget);
        }
    }

    @Override
    public boolean isVerticalBounce() {
        // Bounce at the top, for pull-to-refresh, is enabled only while the segment has a pull
        // handler.
        return widget.hasPullHandler;
    }

    @Override
    public boolean isHorizontalBounce() {
        return widget.hasPushHandler;
    }

    @Override
    public boolean isVerticalScrollable() {
        return widget.hasBeginHandler;
    }

    @Override
    public boolean isHorizontalScrollable() {
        return widget.hasEndHandler;
    }

    /** The list reached its beginning. */
    @Override
    public void onVerticalStart() {
        post(SegmentedWidget.onReachingBeginingKey);
    }

    /** The pull row was released. */
    @Override
    public void onVerticalEnd() {
        post(SegmentedWidget.onPullKey);
    }

    /** The list reached its end. */
    @Override
    public void onHorizontalStart() {
        post(SegmentedWidget.onReachingEndKey);
    }

    /** The push row was released. */
    @Override
    public void onHorizontalEnd() {
        post(SegmentedWidget.onPushKey);
    }

    /** A gesture at an end is over: the refresh rows are hidden again. */
    @Override
    public void onScrollReset() {
        if (widget.recyclerView != null) {
            widget.recyclerView.hideRefreshRows();
        }
    }
}
