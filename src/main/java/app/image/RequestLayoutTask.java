package app.image;

import com.solvavo.api.ui.LuaWidget;

/**
* Requests a layout of the container's layout view while it is being restored. 
*
*/
final class RequestLayoutTask implements Runnable {
	
	private FlexContainerWidget container;

	RequestLayoutTask(FlexContainerWidget container) {
		this.container = container;
	}

	@Override
	public final void run() {
		
		// Runs later and does nothing unless the container is still restoring.
		if (container.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			container.layout.requestLayout();
		}
	}

}
