/*
 * Implements two global script functions. alert wraps its argument in a message table and hands it
 * to a shared UiApiLibrary delegate. importScripts strips a leading path segment and asks the
 * JavaScript VM to load the named script. The delegate is created by the first instance and reused
 * by later ones.
 */
package com.solvavo.js.api;

import com.solvavo.api.ui.LuaAlert;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

public final class GlobalFunctionsLibrary implements Library {
    private static Library delegate = null;
    private static String[] methodNames = null;

    static {
        GlobalFunctionsLibrary.methodNames = new String[]{"alert", "importScripts"};
    }

    public GlobalFunctionsLibrary() {
        if(GlobalFunctionsLibrary.delegate != null) {
            return;
        }

        GlobalFunctionsLibrary.delegate = new com.solvavo.api.UiApiLibrary();
    }

    public final String[] getMethods() {
        
        return GlobalFunctionsLibrary.methodNames;
    }

    public final Object[] execute(int methodIndex, Object[] args) {
        Object[] result = null;
        LuaTable alertTable;
        String jsPath;
        String filename;
        switch(methodIndex) {
            case 0: {
                int alertType = 0;
                String message = "";
                // With no argument or a null argument the message stays empty; a widget is
                // described by getPropertiesInfo, and anything else by toString.
                if(args.length > 0) {
                    if(args[0] != null) {
                        if(!(args[0] instanceof LuaWidget)) {
                            message = args[0].toString();
                        } else {
                            message = ((LuaWidget)args[0]).getPropertiesInfo();
                        }
                    }
                }

                alertTable = new LuaTable();
                alertTable.setTable("message", message);
                // The alert type is always 0 here and is stored as a boxed Double.
                alertTable.setTable(LuaAlert.ALERT_TYPE, new Double(alertType));
                Object[] alertArgs = {alertTable, LuaNil.nil};
                // method 8 of the delegate shows the alert
                result = GlobalFunctionsLibrary.delegate.execute(8, alertArgs);
                break;
            }
            case 1: {
                if(args.length > 0) {
                    if(args[0] instanceof String) {
                        jsPath = ((String)args[0]);
                        // The pattern matches the literal "./", so "./lib/a.js" splits into "" and
                        // "lib/a.js" and the second part is used, while "a.js" yields one part and
                        // is used whole.
                        String[] pathParts = jsPath.split("\\./");
                        filename = pathParts.length > 1 ? pathParts[1] : jsPath;
                        // Loading is handed to the callback, so importScripts itself returns null;
                        // a missing or non-String argument is ignored.
                        KonyJavaScriptVM.requireScripts("require.kam", new String[]{filename}, new ImportScriptsCallback(this));
                    }
                }
                break;
            }
        }

        return result;
    }

    public final String getNameSpace() {
        return "";
    }
}
