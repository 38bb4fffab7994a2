/*
 * Holds the Runnable that runPendingAnimations posts after the remove delay, which starts a move
 * info with a MoveEndListener.
 */
package app.image;

final class MoveStarter implements Runnable {
	private BaseItemAnimator animator;
	private ItemInfo info;

	MoveStarter(BaseItemAnimator animator, ItemInfo info) {
		this.animator = animator;
		this.info = info;
	}

	public final void run() {
		this.info.start(new MoveEndListener(this.animator, this.info));
	}
}
