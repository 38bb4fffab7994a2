/*
 * Queues RecyclerView add, remove and move animations and then plays them in phases.
 * runPendingAnimations posts each one to its item's view: removes start at once, moves wait for
 * the remove duration, and adds wait for both the remove and move durations. A queued info stays
 * in pendingInfos until it is posted, and then in runningInfos until its end listener removes it.
 * When runningInfos is empty, dispatchFinishedWhenDone reports the batch as finished. Subclasses
 * build the info objects and set up adds, and changes are never animated.
 */
package app.image;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseItemAnimator extends SimpleItemAnimator {
	/**
	 * Copy-on-write iterators walk a snapshot, so removing infos during the loops below, or from
	 * end listeners, never throws ConcurrentModificationException.
	 */
	private List pendingInfos = new CopyOnWriteArrayList();
	List runningInfos = new CopyOnWriteArrayList();
	/**
	 * These count the moves and removes queued since the last run, and only whether each one is
	 * above zero affects the delays.
	 */
	private int moveCount;
	private int removeCount;

	public void runPendingAnimations() {
		if (!this.pendingInfos.isEmpty()) {
			Iterator pending = this.pendingInfos.iterator();

			while (pending.hasNext()) {
				ItemInfo info = (ItemInfo) pending.next();
				// The info goes into the running list before it is posted, so isRunning stays true
				// during the start delay and the batch is not reported finished too early.
				this.runningInfos.add(info);

				if (info instanceof RemoveInfo) {
					ViewCompat.postOnAnimation(info.holder.itemView, new RemoveStarter(this, info));

				} else if (info instanceof AddInfo) {
					// If getMoveDuration() returns 250 and getRemoveDuration() returns 120, and
					// both counts are nonzero, an add waits 370 ms before it starts.
					long delay = 0L;
					if (this.moveCount > 0) {
						delay += this.getMoveDuration();
					}

					if (this.removeCount > 0) {
						delay += this.getRemoveDuration();
					}
					ViewCompat.postOnAnimationDelayed(info.holder.itemView, new AddStarter(this, info), (int) delay);
				} else if (info instanceof MoveInfo) {
					long delay = 0L;
					if (this.removeCount > 0) {
						delay += this.getRemoveDuration();
					}
					ViewCompat.postOnAnimationDelayed(info.holder.itemView, new MoveStarter(this, info), (int) delay);
				}
			}

			// The counts describe only this batch, so they are reset along with the pending list.
			this.removeCount = 0;
			this.moveCount = 0;
			this.pendingInfos.clear();

		}
	}

	public boolean animateAdd(RecyclerView.ViewHolder viewHolder) {
		AnimatableViewHolder holder = (AnimatableViewHolder) viewHolder;
		// Animates only when the kind is 0 with addAnimation or 2 with replaceAnimation.
		// Otherwise it finishes at once and returns false.
		if ((holder.addAnimationKind != 0 || holder.addAnimation == null) && (holder.addAnimationKind != 2 || holder.replaceAnimation == null)) {
			this.dispatchAddFinished(viewHolder);
			return false;
		} else {
			// This runs at queue time, well before the delayed start that runPendingAnimations
			// schedules.
			this.prepareForAdd(holder);
			this.pendingInfos.add(this.createAddAnimation(holder));
			return true;
		}
	}

	public boolean animateRemove(RecyclerView.ViewHolder viewHolder) {
		AnimatableViewHolder holder = (AnimatableViewHolder) viewHolder;
		if (holder.removeAnimation != null) {
			// Only removes that will animate are counted, because this count pushes back the start
			// of moves and adds.
			++this.removeCount;

			this.pendingInfos.add(this.createRemoveAnimation(holder));
			return true;
		} else {
			this.dispatchRemoveFinished(viewHolder);
			return false;
		}
	}

	public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX, int fromY, int toX, int toY) {
		// Changes are never animated; returning false reports that no pending work was queued for
		// them.
		return false;

	}

	public boolean animateMove(RecyclerView.ViewHolder viewHolder, int fromX, int fromY, int toX, int toY) {
		MoveInfo info =
			 this.createMoveAnimation((AnimatableViewHolder) viewHolder, fromX, fromY, toX, toY);

		// A null from createMoveAnimation means the subclass chose not to animate, so the move is
		// reported finished right away.
		if (info != null) {
			++this.moveCount;

			this.pendingInfos.add(info);
			return true;
		} else {
			this.dispatchMoveFinished(viewHolder);
			return false;
		}
	}

	/**
	 * Looks for the holder's first info in the pending list and then in the running list, and
	 * finishes at most one from each.
	 */
	public void endAnimation(RecyclerView.ViewHolder holder) {
		Iterator iterator = this.pendingInfos.iterator();

		ItemInfo info;
		while (iterator.hasNext()) {
			info = (ItemInfo) iterator.next();

			if (info.holder == holder) {
				// finishInfo runs before the removal so that its pendingInfos.contains check still
				// finds the info and takes it back off the counts.
				this.finishInfo(info);
				this.pendingInfos.remove(info);
				break;
			}
		}

		iterator = this.runningInfos.iterator();

		while (iterator.hasNext()) {
			info = (ItemInfo) iterator.next();

			if (info.holder == holder) {
				info.cancel();
				this.finishInfo(info);
				this.runningInfos.remove(info);
				break;
			}
		}

		this.dispatchFinishedWhenDone();
	}

	/**
	 * Finishes every pending and running info. The counts are then zeroed anyway, whatever
	 * finishInfo did to them.
	 */
	public void endAnimations() {
		Iterator iterator = this.pendingInfos.iterator();

		ItemInfo info;

		while (iterator.hasNext()) {
			info = (ItemInfo) iterator.next();
			this.finishInfo(info);
		}

		iterator = this.runningInfos.iterator();

		while (iterator.hasNext()) {
			info = (ItemInfo) iterator.next();
			this.finishInfo(info);
		}

		this.moveCount = 0;
		this.removeCount = 0;
		this.pendingInfos.clear();
		this.runningInfos.clear();
		this.dispatchFinishedWhenDone();
	}

	/**
	 * Used when a started info has nothing to play; it leaves the running list before finishInfo,
	 * so the count checks see only the pending list.
	 */
	protected final void cancelAndRemove(ItemInfo info) {
		this.runningInfos.remove(info);
		this.finishInfo(info);
	}

	/**
	 * Cancels, then dispatches the finish for the item's type. For a pending info the remove and
	 * move counts undo the increments from animateRemove/animateMove.
	 */
	private void finishInfo(ItemInfo info) {
		info.cancel();
		if (info instanceof AddInfo) {
			this.dispatchAddFinished(info.holder);
		} else if (info instanceof RemoveInfo) {
			// For example, with two removes queued, removeCount is 2; ending one before the run
			// leaves 1, so moves and adds are still delayed.
			if (this.pendingInfos.contains(info)) --this.removeCount;
			this.dispatchRemoveFinished(info.holder);
		} else if (info instanceof MoveInfo) {
			if (this.pendingInfos.contains(info)) --this.moveCount;
			this.dispatchMoveFinished(info.holder);
		}
	}

	public boolean isRunning() {
		return !this.runningInfos.isEmpty();
	}

	/**
	 * Called after each finish, it reports all animations finished only when no info is left
	 * running.
	 */
	final void dispatchFinishedWhenDone() {
		if (!this.isRunning()) {
			this.dispatchAnimationsFinished();
		}
	}

	public abstract void prepareForAdd(AnimatableViewHolder viewHolder);

	public abstract AddInfo createAddAnimation(AnimatableViewHolder viewHolder);

	public abstract void onMoveEnded(AnimatableViewHolder viewHolder);

	public abstract RemoveInfo createRemoveAnimation(AnimatableViewHolder viewHolder);

	public abstract MoveInfo createMoveAnimation(AnimatableViewHolder viewHolder, int fromX, int fromY, int toX, int toY);

}
