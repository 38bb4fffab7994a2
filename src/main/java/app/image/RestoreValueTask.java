package app.image;

import com.solvavo.api.ui.LuaWidget;

/**
* A class to restore cached values of Widgets attached to a Form. 
*
*/
final class RestoreValueTask implements Runnable {
	private Object arg;
	private FlexContainer2 form;
	private int index;

	RestoreValueTask(FlexContainer2 form, Object arg, int index) {
		this.form = form;
		this.arg = arg;
		this.index = index;
	}

	@Override
	public final void run() {
		
		// Runs later and does nothing unless the container is still restoring at that time.
		if (form.ahG == LuaWidget.KONY_WIDGET_RESTORE) {
			FlexContainer2.insertWidgetView(form, arg, index);
		}
	}

}
