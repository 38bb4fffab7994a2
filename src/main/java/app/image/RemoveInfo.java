/*
 * Adds no state to ItemInfo; subclasses supply start and cancel for a removed holder.
 */
package app.image;

import android.support.v7.widget.RecyclerView;

/**
 * An item animation of a remove.
 */
abstract class RemoveInfo extends ItemInfo {
    RemoveInfo(RecyclerView.ViewHolder holder) {
        super(holder);
    }
}
