/*
 * Uses only rowAndTop[0], the row position. The second element is ignored, and offset sets how far
 * below the list's top the row lands.
 */
package app.image;

import android.support.v7.widget.LinearLayoutManager;

/**
 * Scrolls a segment so that a row's top is at an offset from the list's top (the content offset).
 */
final class ScrollOffsetRunnable implements Runnable {
    private final SegmentedWidget widget;
    private final int[] rowAndTop;
    private final int offset;

    ScrollOffsetRunnable(SegmentedWidget widget, int[] rowAndTop, int offset) {
        this.widget = widget;
        this.rowAndTop = rowAndTop;
        this.offset = offset;
    }

    @Override
    public void run() {
        ((LinearLayoutManager) widget.mLayoutManager).scrollToPositionWithOffset(rowAndTop[0], offset);
    }
}
