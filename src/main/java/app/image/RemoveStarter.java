/*
 * Holds the Runnable that runPendingAnimations posts straight away, which starts a remove info
 * with a RemoveEndListener.
 */
package app.image;

final class RemoveStarter implements Runnable {
	private BaseItemAnimator animator;
	private ItemInfo info;

	RemoveStarter(BaseItemAnimator animator, ItemInfo info) {
		this.animator = animator;
		this.info = info;
	}

	public final void run() {
		this.info.start(new RemoveEndListener(this.animator, this.info));
	}
}
