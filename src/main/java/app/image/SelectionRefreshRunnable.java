/*
 * When run, tells the segment's current adapter that one row changed so it binds again. A position
 * of -1 or a missing adapter makes it a no-op. A change notice refused during a layout pass is
 * dropped.
 */
package app.image;

/**
 * Redraws a segment's row whose selection changed, once pending layout is done.
 */
final class SelectionRefreshRunnable implements Runnable {
    private final SegmentedWidget widget;
    private final int position;

    SelectionRefreshRunnable(SegmentedWidget widget, int position) {
        this.widget = widget;
        this.position = position;
    }

    @Override
    public void run() {
        if (position == -1 || widget.adapter == null) {
            return;
        }
        try {
            widget.adapter.notifyItemChanged(position);
        } catch (IllegalStateException e) {
            // the list is computing a layout; its next layout binds the row anyway
        }
    }
}
