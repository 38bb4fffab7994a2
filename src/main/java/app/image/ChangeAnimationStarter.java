/*
 * Runs a remove animation described by the holder's removeAnimation tables. It applies the
 * animation without starting it, stores its ValueAnimator on the host as removeAnimator (which
 * MoveAnimationStarter later passes to startMoveAnimation), attaches the end listener, and then
 * starts it through AnimationFactory. With no removeAnimation, it clears host.removeAnimator and
 * finishes at once.
 */
package app.image;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;

final class ChangeAnimationStarter extends RemoveInfo {
  private AnimationHost host;

  ChangeAnimationStarter(AnimationHost host, RecyclerView.ViewHolder viewHolder) {
    super(viewHolder);
    this.host = host;
  }

  @Override
  final void start(DispatchEndListener listener) {
    if (holder.removeAnimation != null) {
      Object animDefinition = holder.removeAnimation.getTable("definition");
      Object callbacks = holder.removeAnimation.getTable("callbacks");
      Object animConfig = holder.removeAnimation.getTable("config");

      holder.animationTarget.setAnimation(animDefinition, animConfig, callbacks, false);
      // The animation is applied but not started, so the end listener is attached before it can
      // run.
      holder.animationTarget.applyAnimationButDontStart();
      AnimatorHolder animatorHolder = holder.animationTarget.getAnimationObject();
      if (null != animatorHolder) {
        host.removeAnimator = (ValueAnimator) animatorHolder.getAnimator();
        host.removeAnimator.addListener(listener);
        animator = AnimationFactory.startAnimators(new AnimatorHolder[]{animatorHolder});
      }
    } else {
      host.removeAnimator = null;
      host.cancelAndRemove(this);
    }
  }

  @Override
  final void cancel() {
    // The animator field may hold a single ObjectAnimator or an array of AnimatorHolder, and each
    // kind is cancelled in its own way.
    if (animator instanceof ObjectAnimator) {
      ((ObjectAnimator) animator).cancel();
    } else if (animator instanceof AnimatorHolder[]) {
      AnimationFactory.cancelAnimators((AnimatorHolder[]) animator);
    }
  }
}
