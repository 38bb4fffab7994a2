package app.image;

import com.solvavo.api.ui.LuaWidget;

/**
* Restores the cached arguments while the container is being restored. 
*
*/
final class RestoreArgsTask implements Runnable {
	
	private Object[] args;
	private FlexContainerWidget container;

	RestoreArgsTask(FlexContainerWidget container, Object[] args) {
		this.container = container;
		this.args = args;
	}

	@Override
	public final void run() {
		
		// Runs later and does nothing unless the container is still restoring at that time.
		if (container.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			FlexContainerWidget.addWidgetViews(container, args);
		}
	}

}
