/*
 * Runs a row's add or replace animation table on its widget through AnimationHost. start chooses
 * the table by addAnimationKind and applies it to animationTarget without starting it. It then
 * adds the end listener to the resulting animator and starts it through AnimationFactory, keeping
 * the result in animator so cancel can stop it. If no animator can be built, the item is handed
 * back to the host at once.
 */
package app.image;

import android.support.v7.widget.RecyclerView;

import com.solvavo.vm.LuaTable;

/**
 * Runs the holder's add animation (kind 0) or replace animation (kind 2), a {definition, config,
 * callbacks} table, on the row's widget; the end listener reports the add finished.
 */
final class AddAnimationStarter extends AddInfo {
  private AnimationHost host;

  AddAnimationStarter(AnimationHost host, RecyclerView.ViewHolder viewHolder) {
    super(viewHolder);
    this.host = host;
  }

  @Override
  final void start(DispatchEndListener listener) {
    // Kind 0 reads addAnimation; any other kind reads replaceAnimation.
    Object table = holder.addAnimationKind == 0 ? holder.addAnimation : holder.replaceAnimation;
    AnimatorHolder animatorHolder = null;
    if (table instanceof LuaTable && holder.animationTarget != null) {
      LuaTable animation = (LuaTable) table;
      // The false flag and applyAnimationButDontStart together build the animator without running
      // it, so the listener can be attached before the first frame.
      holder.animationTarget.setAnimation(animation.getTable("definition"), animation.getTable("config"), animation.getTable("callbacks"), false);
      holder.animationTarget.applyAnimationButDontStart();
      animatorHolder = holder.animationTarget.getAnimationObject();
    }
    // With no table, no target or no animator, nothing would ever report the end, so
    // cancelAndRemove drops the item and it does not stay pending.
    if (animatorHolder != null && animatorHolder.getAnimator() != null) {
      animatorHolder.getAnimator().addListener(listener);
      animator = AnimationFactory.startAnimators(new AnimatorHolder[]{animatorHolder});
    } else {
      host.cancelAndRemove(this);
    }
  }

  @Override
  final void cancel() {
    // animator holds the array from startAnimators only after a successful start; before that, or
    // after the fallback, cancel does nothing.
    if (animator instanceof AnimatorHolder[]) {
      AnimationFactory.cancelAnimators((AnimatorHolder[]) animator);
    }
  }
}
