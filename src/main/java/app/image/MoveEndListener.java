/*
 * Lets the animator run onMoveEnded first, then drops the info from the running list, reports move
 * finished, and reports the batch finished if nothing is still running.
 */
package app.image;

final class MoveEndListener extends DispatchEndListener {
	private BaseItemAnimator animator;

	MoveEndListener(BaseItemAnimator animator, ItemInfo info) {
		super(animator, info);
		this.animator = animator;
	}

	public final void onAnimationEnd() {
		this.animator.onMoveEnded(info.holder);
		super.onAnimationEnd();
		this.animator.dispatchMoveFinished(info.holder);
		this.animator.dispatchFinishedWhenDone();
	}
}
