/*
 * The method index follows methodNames. Index 0 checks a permission and returns its result. Every
 * other index makes a request, chosen by whether the first argument is a table, and returns
 * nothing.
 */
package app.image;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

/**
 * kony.application's permission calls, handed on to PermissionBridge. requestPermission takes a
 * group code or permission name with a callback and options, or a table of permission names with a
 * callback, which answers per permission.
 */
public final class PermissionLibrary implements Library {
	private static final String[] methodNames = new String[] { "checkPermission", "requestPermission" };

	public String[] getMethods() {
		return methodNames;
	}

	public Object[] execute(int methodId, Object[] args) {
		if (methodId == 0) {
			return PermissionBridge.checkPermissionLua(args);
		} else if (args != null && args.length > 0 && args[0] instanceof LuaTable) {
			PermissionBridge.requestPermissionLua(args);
		} else {
			PermissionBridge.requestPermissionWithOptions(args);
		}
		return null;
	}

	public String getNameSpace() {
		return "kony.application";
	}
}
