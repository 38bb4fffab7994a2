/*
 * On a click, looks up the container's onClick handler through getSuperTable and, unless it is
 * nil, posts it as message 1 to the Kony handler. The bundle carries the container under key0 and,
 * for a container in a segment row, the row's data table under key1.
 */
package app.image;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
* Posts the container's onClick callback, with the container and its context
* table, to the Kony handler. 
*
*/
final class WidgetClickListener implements View.OnClickListener {

	private FlexContainerWidget container;

	WidgetClickListener(FlexContainerWidget container) {
		this.container = container;
	}

	@Override
	public final void onClick(final View v) {
		Message msg;
		Object clickHandler;
		LuaTable context;
		// Only a container inside a segment row gets a context table; otherwise key1 is left out
		// of the bundle.
		if(container.segUIRowWidget != null){
			context = container.segUIRowWidget.getDataTable(container.segUIEventListener, true);
		}else{
			context = null;
		}
		clickHandler = FlexContainerWidget.getSuperTable(container, FlexContainerWidget.onClickKey);
		// A nil handler means no onClick is set, so nothing is posted.
		if(clickHandler != LuaNil.nil){
			msg = Message.obtain();
			msg.what = 1;
			// The handler object travels in obj, while the arguments go in the message's data
			// bundle.
			msg.obj = clickHandler;
			Bundle args = new Bundle(2);
			args.putSerializable("key0", container);
			if(context != null){
				args.putSerializable("key1", context);
			}
			msg.setData(args);
			KonyMain.getHandler().sendMessage(msg);
		}
	}

}
