/*
 * Exposes five chart operations under the namespace kony.ui.Chart2d3d by forwarding each call to a
 * chart library obtained from UiApiLibrary. A caller's id is a position in methodNames, and
 * execute turns it into the delegate's own id through a name lookup map built once.
 */
package com.solvavo.js.api;

import com.solvavo.api.UiApiLibrary;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import app.image.StreamUtil;

public final class Chart2d3dBridge implements com.solvavo.libintf.Library {

	private static String[] methodNames;
	private static HashMap methodIds;
	/**
	 * Static and shared by all instances, so it is set by the first constructor call only.
	 */
	private static Library delegate;

	static {
		methodNames = new String[]{
				"updateData", 
				"setData", 
				"addData", 
				"setProperties", 
				"setEvents"
		};
	}
	
	public Chart2d3dBridge() {
		// Later instances reuse the existing delegate and map, so the map is built at most once.
		if(delegate != null) return;
		delegate = UiApiLibrary.getChartLibrary();
		methodIds = StreamUtil.buildMethodIndexMap(delegate);
	}

	public String[] getMethods() {
		return methodNames;
	}
	
	/**
	 * Needs an instance to have been constructed first, because delegate and methodIds stay null
	 * until then; ids outside 0 to 4 match no case and return null.
	 */
	public Object[] execute(int methodId, Object[] inputs) {
		Object[] retValue = null;
		switch(methodId) {
		case 0:
			// For example, id 0 looks up the key "updatedata", unboxes the Integer and passes
			// inputs through unchanged.
			retValue = delegate.execute(((Integer)methodIds.get("updatedata")).intValue(), inputs);
			break;
		case 1:
			retValue = delegate.execute(((Integer)methodIds.get("setdata")).intValue(), inputs);
			break;
		case 2:
			retValue = delegate.execute(((Integer)methodIds.get("adddata")).intValue(), inputs);
			break;
		case 3:
			retValue = delegate.execute(((Integer)methodIds.get("setProperties")).intValue(), inputs);
			break;
		case 4:
			retValue = delegate.execute(((Integer)methodIds.get("setEvents")).intValue(), inputs);
			break;
		}
		return retValue;
	}

	
	public String getNameSpace() {
		return "kony.ui.Chart2d3d";
	}
	
}
