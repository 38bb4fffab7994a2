/*
 * Type of the item animations that run on rows being added; it adds nothing to ItemInfo.
 */
package app.image;

import android.support.v7.widget.RecyclerView;

/**
 * An item animation of an add.
 */
abstract class AddInfo extends ItemInfo {
    AddInfo(RecyclerView.ViewHolder holder) {
        super(holder);
    }
}
