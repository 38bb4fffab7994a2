/*
 * Holds the Runnable that runPendingAnimations posts to an item's view, which starts an add info
 * with an AddEndListener tied to the same animator and info.
 */
package app.image;

final class AddStarter implements Runnable {
  private BaseItemAnimator animator;
  private ItemInfo info;

  AddStarter(BaseItemAnimator animator, ItemInfo info) {
    this.animator = animator;
    this.info = info;
  }

  public final void run() {
    this.info.start(new AddEndListener(this.animator, this.info));
  }
}
