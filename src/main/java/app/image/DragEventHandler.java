package app.image;

import android.view.MotionEvent;

/**
* Forwards motion event from parent to Flex container.
*
*/
public interface DragEventHandler {

	/**
	 * Called with each motion event the parent forwards.
	 */
	void onDragEvent(MotionEvent event);
}
