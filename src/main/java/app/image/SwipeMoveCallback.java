package app.image;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Allows vertical drag only; swipe flags are 0.
 */
public final class SwipeMoveCallback extends ItemTouchHelper.Callback {
  private ItemMoveListener callback = null;
  private int lastPosition = -1;
  public SwipeMoveCallback(ItemMoveListener listener) {
    callback = listener;
  }
  public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    int draggable = 0;
    if (callback != null) {
      // Keeps the position where the drag began. Drag events report it as the source, while move
      // events report the current position.
      lastPosition = viewHolder.getAdapterPosition();
      if (callback.canMove(lastPosition)) {
        draggable = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Phase 0 with target -1 marks the start; onMove reports phase 1 with a real target.
        callback.notifyDragEvent(0, lastPosition, -1);
        callback.notifyMoveEvent(0, lastPosition, -1);
      }
    }
    return makeMovementFlags(draggable, 0);
  }

  public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
    if (callback != null) {
      callback.notifyDragEvent(1, lastPosition, target.getAdapterPosition());
      callback.notifyMoveEvent(1, viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }
    // Returning true accepts every move, so ItemTouchHelper treats the item as moved.
    return true;
  }

  public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
  }
}
