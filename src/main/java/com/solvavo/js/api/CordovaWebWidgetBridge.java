/*
 * Exposes nine web widget operations under kony.ui.CordovaWebWidget, with a method's position in
 * methodNames as its id. execute runs ids 3 to 8 at once through dispatch and posts every other
 * id, including reload, goForward and goBack, to the UI thread inside a CordovaCallTask. Both
 * paths write lastResult, and execute returns that field as it stands right after the call or the
 * post. dispatch casts args[0] to CordovaWidget and calls the matching widget method.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.CordovaWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.image.ImageSource;

public final class CordovaWebWidgetBridge implements Library {
	private static String[] methodNames = new String[]{
    "reload",
    "goForward",
    "goBack",
    "canGoBack",
    "canGoForward",
    "clearHistory",
    "loadData",
    "evaluateJavaScript",
	"evaluateJavaScriptAsync"};

	/**
	 * Written by the calling thread and by the UI thread through CordovaCallTask, and set to null
	 * by calls that give back no value.
	 */
	Object lastResult[] = null;
	
	public CordovaWebWidgetBridge() {
		
	}
	
	public String[] getMethods() {
		return methodNames;
	}
	
	public Object[] execute(int methodId, Object[] args) {
		switch (methodId) {
		case 3: /*canGoBack*/
		case 4: /*canGoForward*/
		case 5: /*clearHistory*/
		case 6: /*loadData*/
		case 7: /*evaluateJavaScript*/
		case 8: /*evaluateJavaScriptAsync*/
			lastResult = dispatch(methodId, args);
			break;
		default:
			// Navigation calls run on the UI thread; the result is stored when the task runs.
			KonyMain.postOnUiThread(new CordovaCallTask(this, methodId, args));
		}
		return lastResult;
	}
	
	static Object[] dispatch(int methodId, Object[] args) {
	    Object retValue[] = null;
		// A missing or nil widget argument returns null before any cast, so each branch below can
		// rely on args[0] being present and not nil.
		if(args == null || args.length == 0 || args[0] == LuaNil.nil) {
			return null;
		}
		if(methodId == 0) {
			CordovaWidget cordova = (CordovaWidget)args[0];
			cordova.reload();
		}
		else if(methodId == 1) {
			CordovaWidget cordova = (CordovaWidget)args[0];
			cordova.navigateForward();
		}
		else if(methodId == 2) {
			CordovaWidget cordova = (CordovaWidget)args[0];
			cordova.goBack();
		}
		else if(methodId == 3) {
			CordovaWidget cordova = (CordovaWidget)args[0];
			boolean ret = cordova.canGoBack();
			// The boolean is wrapped in a one-element array, which is the shape execute hands back
			// to its caller.
			retValue = new Object[1];
			retValue[0] = Boolean.valueOf(ret);
		}
		else if(methodId == 4) {
			CordovaWidget cordova = (CordovaWidget)args[0];
			boolean ret = cordova.canGoForward();
			retValue = new Object[1];
			retValue[0] = Boolean.valueOf(ret);
		}
		else if(methodId == 5) {
			CordovaWidget cordova = (CordovaWidget)args[0];
			cordova.clearHistory();
		} else if(methodId == 6) {
			// loadData needs the widget and the content, so fewer than two entries raise error
			// 101.
			if (args == null || args.length <= 1) {
				throw new LuaError(101, "Error", "Invalid number of arguments");
			}
			// The content may be a String or an ImageSource, and any other type raises error 100.
			if(!(args[1] instanceof String) && !(args[1] instanceof ImageSource)) {
				throw new LuaError(100, "Error", "Invalid type of parameters");
			}
			LuaTable baseUrl = null;
			// A third argument is optional, but if present it must be a LuaTable used as the base
			// URL. With exactly two arguments, baseUrl stays null.
			if (args.length > 2) {
				if(!(args[2] instanceof LuaTable)) {
					throw new LuaError(100, "Error", "Invalid type of parameters");
				}
				baseUrl = (LuaTable) args[2];
			}
			CordovaWidget cordova = (CordovaWidget)args[0];
			cordova.loadData(args[1], baseUrl);
		} else if(methodId == 7) {
			CordovaWidget cordova = (CordovaWidget) args[0];
			retValue = new Object[1];
			// The script is taken from args[1] by toString, and the widget's result comes back as
			// the only element.
			retValue[0] = cordova.evaluateJavaScript(args[1].toString());			
		} else if(methodId == 8) {
			CordovaWidget cordova = (CordovaWidget) args[0];
			// args[2] is passed through as given, and this branch leaves retValue null.
			cordova.evaluateJavaScriptAsync(args[1].toString(), args[2]);
		}
		return retValue;
	}
	
	public String getNameSpace() {
		return "kony.ui.CordovaWebWidget";
	}
}
