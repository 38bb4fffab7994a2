/*
 * Casts the segment's layout manager, so it must be a LinearLayoutManager. The row lands the
 * divider height below the top, the same place OrientationChangeRunnable uses.
 */
package app.image;

import android.support.v7.widget.LinearLayoutManager;

/**
 * Scrolls a segment to a position (the selected row) once pending layout is done.
 */
final class RestoreScrollRunnable implements Runnable {
    private final SegmentedWidget widget;
    private final int position;

    RestoreScrollRunnable(SegmentedWidget widget, int position) {
        this.widget = widget;
        this.position = position;
    }

    @Override
    public void run() {
        ((LinearLayoutManager) widget.mLayoutManager).scrollToPositionWithOffset(position, widget.divider.getDividerHeight());
    }
}
