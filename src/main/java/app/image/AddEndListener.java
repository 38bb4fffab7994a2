/*
 * Starts add animations that were queued, and passes a listener that reports when each one
 * finishes.
 */
package app.image;

final class AddEndListener extends DispatchEndListener {
  private BaseItemAnimator animator;

  AddEndListener(BaseItemAnimator animator, ItemInfo info) {
    super(animator, info);
    this.animator = animator;
  }

  public final void onAnimationEnd() {
    super.onAnimationEnd();
    this.animator.dispatchAddFinished(info.holder);
    this.animator.dispatchFinishedWhenDone();
  }
}
