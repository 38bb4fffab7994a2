/*
 * Unless the container is in the backup state when run, this task empties its layout view, unhooks
 * and cleans up each listed widget, then clears the list. It then registers the container's idle
 * handler on the running thread's queue and marks the layout's children as changed.
 */
package app.image;

import android.os.Looper;
import android.os.MessageQueue;

import com.solvavo.api.ui.LuaWidget;

import java.util.ArrayList;

/**
* Removes and cleans up the given widgets, then schedules an idle flush. 
*
*/
final class DetachWidgetsTask implements Runnable {

	private ArrayList widgets ;
	private FlexContainerWidget container;

	DetachWidgetsTask(FlexContainerWidget container, ArrayList widgets) {
		this.container = container;
		this.widgets = widgets;
	}

	@Override
	public final void run() {
		if (container.widgetState != LuaWidget.KONY_WIDGET_BACKUP) {
			container.layout.removeAllViews();
			LuaWidget widget;
			for (int i = 0; i < widgets.size(); i++) {
				widget = (LuaWidget) widgets.get(i);
				if(widget.getParent() == container){
					// A widget still listed among the container's children keeps its parent link;
					// it is still unhooked from height changes and cleaned up.
					if(!container.childWidgets.contains(widget)){
						widget.setParent(null);
					}
				}
				widget.updateHeightChangeListener(null);
				widget.cleanup();
			}
			widgets.clear();
			// The idle handler is added to the queue of the thread running this task.
			MessageQueue mq = Looper.myQueue();
			if (mq != null) {
				mq.addIdleHandler(container.idleHandler);
			}
			container.layout.childrenChanged = true;
		}
	}

}
