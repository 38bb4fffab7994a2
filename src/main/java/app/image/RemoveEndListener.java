/*
 * Drops the ended remove info from the running list, reports remove finished, and then checks
 * whether the whole batch is done.
 */
package app.image;

final class RemoveEndListener extends DispatchEndListener {
	private BaseItemAnimator animator;

	RemoveEndListener(BaseItemAnimator animator, ItemInfo info) {
		super(animator, info);
		this.animator = animator;
	}

	public final void onAnimationEnd() {
		super.onAnimationEnd();
		this.animator.dispatchRemoveFinished(info.holder);
		this.animator.dispatchFinishedWhenDone();
	}
}
