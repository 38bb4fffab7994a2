/*
 * A move info that, when its moveAnimationMode is 1, asks the host to play the move using the
 * remove animator it last stored; in any other mode it finishes at once.
 */
package app.image;

import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

final class MoveAnimationStarter extends MoveInfo {
	private AnimationHost host;
	private View view;
	MoveAnimationStarter(AnimationHost host, RecyclerView.ViewHolder viewHolder, View view) {
		super(viewHolder);
		this.host = host;
		this.view = view;
	}
	@Override
	final void start(DispatchEndListener listener) {
		if (host.moveAnimationMode == 1){
			host.startMoveAnimation(this, host.removeAnimator, listener);
		} else {
			host.cancelAndRemove(this);
		}
	}

	@Override
	final void cancel() {
		if (animator instanceof ObjectAnimator) {
			((ObjectAnimator) animator).cancel();
		}
		// Clearing the translation puts a cancelled move's view back at its layout position.
		view.setTranslationX(0);
		view.setTranslationY(0);
	}

}
