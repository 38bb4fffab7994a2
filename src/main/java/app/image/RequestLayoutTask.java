package app.image;

import com.solvavo.api.ui.LuaWidget;

/**
* Requests a layout of the container's layout view while it is being restored. 
*
*/
final class RequestLayoutTask implements Runnable {
	
	private FlexContainer2 form;

	RequestLayoutTask(FlexContainer2 form) {
		this.form = form;
	}

	@Override
	public final void run() {
		
		// Runs later and does nothing unless the container is still restoring.
		if (form.ahG == LuaWidget.KONY_WIDGET_RESTORE) {
			form.layout.requestLayout();
		}
	}

}
