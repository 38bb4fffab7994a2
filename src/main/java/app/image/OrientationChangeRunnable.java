/*
 * Notes the first visible position, rebinds the whole adapter, then scrolls that position back to
 * the top, placed the divider height below it.
 */
package app.image;

import android.support.v7.widget.LinearLayoutManager;

/**
 * Binds a segment's rows again after an orientation change, keeping its first visible row.
 */
final class OrientationChangeRunnable implements Runnable {
    private final SegmentedWidget widget;

    OrientationChangeRunnable(SegmentedWidget widget) {
        this.widget = widget;
    }

    @Override
    public void run() {
        LinearLayoutManager layout = (LinearLayoutManager) widget.mLayoutManager;
        int first = layout.findFirstVisibleItemPosition();
        widget.refreshAdapter();
        // -1 means no row was visible, so there is nothing to restore.
        if (first != -1) {
            layout.scrollToPositionWithOffset(first, widget.divider.getDividerHeight());
        }
    }
}
