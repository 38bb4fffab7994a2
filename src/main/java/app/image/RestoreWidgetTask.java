/*
 * When run, puts the given widget with its value at the given index through the container's
 * swapWidget, but only while the container is still in the restore state; otherwise it does
 * nothing.
 */
package app.image;

import com.solvavo.api.ui.LuaWidget;

/**
* A class that restore the cached Widget to UI thread. 
*
*/
final class RestoreWidgetTask implements Runnable {
	
	private LuaWidget widget;
	private Object value;
	private int index;
	private FlexContainerWidget container;

	RestoreWidgetTask(FlexContainerWidget container, LuaWidget widget, Object value, int index) {
		this.container = container;
		this.widget = widget;
		this.value = value;
		this.index = index;
	}

	@Override
	public final void run() {
		
		if (container.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			container.swapWidget(widget, value, index);
		}
	}

}
