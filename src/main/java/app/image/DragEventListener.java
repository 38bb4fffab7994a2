package app.image;

import android.view.MotionEvent;

/**
* A class to notify drag events to drag listeners. 
*
*/
final class DragEventListener implements DragEventHandler {

	private FlexContainerWidget container;

	DragEventListener(FlexContainerWidget container) {
		this.container = container;
	}

	@Override
	public final void onDragEvent(MotionEvent event) {
		// Every action is passed on, ACTION_DOWN included.
		container.handleDragEvent(event);
	}

}
