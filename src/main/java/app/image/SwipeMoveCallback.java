/*
 * Connects ItemTouchHelper to an ItemMoveListener. Items whose position the listener accepts can
 * be dragged only up or down, and swiping is off. Each flags query records the start position and
 * sends kind 0 events, and each onMove sends kind 1 events.
 */
package app.image;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public final class SwipeMoveCallback extends ItemTouchHelper.Callback {
  private ItemMoveListener listener = null;
  /**
   * This stays -1 until getMovementFlags first records a position.
   */
  private int dragStartPosition = -1;
  public SwipeMoveCallback(ItemMoveListener listener) {
    this.listener = listener;
  }
  public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    int draggable = 0;
    if (listener != null) {
      dragStartPosition = viewHolder.getAdapterPosition();
      if (listener.canMove(dragStartPosition)) {
        draggable = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        listener.notifyDragEvent(0, dragStartPosition, -1);
        listener.notifyMoveEvent(0, dragStartPosition, -1);
      }
    }
    // The swipe flags are 0, so onSwiped does nothing.
    return makeMovementFlags(draggable, 0);
  }

  public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
    if (listener != null) {
      // The drag event keeps the original start, while the move event uses the current position.
      // For a drag from 2 that moves from 3 to 4, the drag event is (1, 2, 4) and the move event
      // is (1, 3, 4).
      listener.notifyDragEvent(1, dragStartPosition, target.getAdapterPosition());
      listener.notifyMoveEvent(1, viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }
    // Returning true reports the move as accepted, so ItemTouchHelper goes on to call onMoved.
    return true;
  }

  public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
  }
}
