/*
 * Base of the queued item animations. The constructor casts the holder once, so only
 * AnimatableViewHolder instances may be passed, and animator starts out null.
 */
package app.image;

import android.support.v7.widget.RecyclerView;

/**
 * An item animation that BaseItemAnimator queues and runs: the holder, and the animator once it
 * runs.
 */
abstract class ItemInfo {
    final AnimatableViewHolder holder;
    Object animator;

    ItemInfo(RecyclerView.ViewHolder holder) {
        this.holder = (AnimatableViewHolder) holder;
    }

    abstract void start(DispatchEndListener listener);

    abstract void cancel();
}
