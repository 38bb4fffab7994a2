/*
 * The base end listener drops its info from the animator's runningInfos, and subclasses then
 * dispatch the finish for their own type.
 */
package app.image;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class DispatchEndListener extends AnimatorListenerAdapter {
	private BaseItemAnimator animator;
	ItemInfo info;

	DispatchEndListener(BaseItemAnimator animator, ItemInfo info) {
		this.animator = animator;
		this.info = info;
	}

	public void onAnimationEnd() {
		this.animator.runningInfos.remove(this.info);

	}

	/**
	 * The framework callback forwards to the no-argument overload, so the subclass overrides run.
	 */
	public void onAnimationEnd(Animator animator) {
		this.onAnimationEnd();
	}
}
