package app.image;

import android.view.MotionEvent;

/**
* A class to forward drag events to Flex Container. 
*
*/
final class DragEventForwarder implements DragEventHandler {

	private FlexContainer2 form;

	DragEventForwarder(FlexContainer2 form) {
		this.form = form;
	}

	@Override
	public final void onDragEvent(MotionEvent event) {
		// Every action is passed on, ACTION_DOWN included.
		form.handleDragEvent(event);
	}

}
