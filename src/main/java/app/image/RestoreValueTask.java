package app.image;

import com.solvavo.api.ui.LuaWidget;

/**
* A class to restore cached values of Widgets attached to a Form. 
*
*/
final class RestoreValueTask implements Runnable {
	private Object arg;
	private FlexContainerWidget container;
	private int index;

	RestoreValueTask(FlexContainerWidget container, Object arg, int index) {
		this.container = container;
		this.arg = arg;
		this.index = index;
	}

	@Override
	public final void run() {
		
		// Runs later and does nothing unless the container is still restoring at that time.
		if (container.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			FlexContainerWidget.insertWidgetView(container, arg, index);
		}
	}

}
