/*
 * Adds no state to ItemInfo; subclasses supply start and cancel for a moved holder.
 */
package app.image;

import android.support.v7.widget.RecyclerView;

/**
 * An item animation of a move.
 */
abstract class MoveInfo extends ItemInfo {
    MoveInfo(RecyclerView.ViewHolder holder) {
        super(holder);
    }
}
