/*
 * Tracks one drag at a time. Phase 0 records the start row's path and clears the target. Each
 * phase-1 move swaps the model items, tells the adapter, and remembers the latest position. Phase
 * 2 reports both paths only if at least one move happened, then forgets the source.
 */
package app.image;

import com.solvavo.api.ui.LuaWidget;

/**
 * Moves a dragged row in a segment's model and list; on the drop it calls onDragCompleted with
 * the row's source and target {sectionIndex, rowIndex}.
 */
final class ItemMoveListenerImpl implements ItemMoveListener {
    private final SegmentedWidget widget;
    private int[] source;
    private int target = -1;

    ItemMoveListenerImpl(SegmentedWidget widget) {
        this.widget = widget;
    }

    @Override
    public boolean canMove(int position) {
        int[] path = widget.sectionModel.positionToPath(position);
        // A section header maps to a path with row -1, so only real rows can be dragged; a
        // position with no path cannot be dragged either.
        return path != null && path[1] != -1;
    }

    @Override
    public void notifyDragEvent(int phase, int from, int to) {
        if (phase == 0) {
            source = widget.sectionModel.positionToPath(from);
            target = -1;
        } else if (phase == 2 && source != null && target != -1) {
            LuaWidget.postCallback(widget.dragCompletedFunction, widget, WidgetEventListenerImpl.rowContext(source),
                    WidgetEventListenerImpl.rowContext(widget.sectionModel.positionToPath(target)));
            // Clearing the source means that a later drop without a new phase 0 posts nothing.
            source = null;
        }
    }

    @Override
    public void notifyMoveEvent(int phase, int from, int to) {
        // The drop target is remembered as an adapter position, and its path is only looked up
        // when the drop is reported.
        int[] path = widget.sectionModel.positionToPath(to);
        if (phase != 1 || from == to || !canMove(from) || path == null) {
            return;
        }
        widget.sectionModel.swapItems(widget.sectionModel.positionToPath(from), path);
        widget.adapter.notifyItemMoved(from, to);
        target = to;
    }
}
