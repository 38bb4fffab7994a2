package app.image;

import android.view.MotionEvent;

/**
* A class to notify drag events to drag listeners. 
*
*/
final class DragEventListener implements DragEventHandler {

	private FlexContainer2 form;

	DragEventListener(FlexContainer2 form) {
		this.form = form;
	}

	@Override
	public final void onDragEvent(MotionEvent event) {
		// Every action is passed on, ACTION_DOWN included.
		form.handleDragEvent(event);
	}

}
