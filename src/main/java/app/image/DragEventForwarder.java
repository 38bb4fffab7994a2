package app.image;

import android.view.MotionEvent;

import com.solvavo.api.ui.LuaWidget;

/**
* A class to forward drag events to a widget (a flex container or a segment). 
*
*/
final class DragEventForwarder implements DragEventHandler {

	private LuaWidget widget;

	DragEventForwarder(LuaWidget widget) {
		this.widget = widget;
	}

	@Override
	public final void onDragEvent(MotionEvent event) {
		// Every action is passed on, ACTION_DOWN included.
		widget.handleDragEvent(event);
	}

}
