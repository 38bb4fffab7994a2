/*
 * Exposes a Java-backed script namespace "com.wellato" that has no callable methods of its own and
 * carries three nested libraries. Each nested library lists method names whose array index is the
 * method number its execute receives. Execute checks that the argument count is exact, turns
 * LuaNil.nil into Java null, casts the arguments and calls a wrapper. Each wrapper returns a pair
 * of result and status, 0 on success, while a wrong count gives status 100 and "Invalid Params".
 * In every call, parameters[0] is the instance built by that library's createInstance.
 */
package com.solvavo.ffi;

import com.welbeto.check.PCheck;
import com.solvavo.api.TableLib;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Registers the com.wellato namespace. It has no methods of its own and only hosts the three nested
 * libraries.
 */
public class ND_com_wellato extends JSLibrary {
	
	String[] methods = new String[0];
	Library[] libs=null;
	
	@Override
	public Library[] getClasses() {
		// A fresh set of nested libraries is built on each call and replaces the previous libs
		// array.
		libs = new Library[3];
		libs[0] = new RF();
		libs[1] = new PermissionCheck();
		libs[2] = new GetSimNumber();
		return libs;
	}

	@Override
	public Object[] execute(int method, Object[] parameters) {
		Object[] robj = null;

		// There are no cases, so any method number returns null.
		switch (method) {
		}
		return robj;
	}

	@Override
	public String[] getMethods() {
		return methods;
	}

	@Override
	public String getNameSpace() {
		return "com.wellato";
	}

	class RF extends JSLibrary {

		public static final String cwtdir = "cwtdir";
		public static final String ras = "ras";

		/**
		 * The order here fixes the method numbers used by execute: cwtdir is 0 and ras is 1.
		 */
		String[] methods = { cwtdir, ras };

		@Override
		public String[] getMethods() {
			return methods;
		}

		@Override
		public String getNameSpace() {
			return "RF";
		}

		@Override
		public Object[] execute(int method, Object[] parameters) {
			Object[] robj = null;
			int l = parameters.length;

			switch (method) {
				case 0:
					// Exactly eight arguments are accepted, the instance plus seven tables; a
					// value that is neither null, LuaNil.nil nor a LuaTable throws
					// ClassCastException in the casts below.
					if (l >= 8 && l <= 8) {
						LuaTable param1 = parameters[1] == null
								? null
								: (parameters[1] == LuaNil.nil ? null : (LuaTable) parameters[1]);

						LuaTable param2 = parameters[2] == null
								? null
								: (parameters[2] == LuaNil.nil ? null : (LuaTable) parameters[2]);

						LuaTable param3 = parameters[3] == null
								? null
								: (parameters[3] == LuaNil.nil ? null : (LuaTable) parameters[3]);

						LuaTable param4 = parameters[4] == null
								? null
								: (parameters[4] == LuaNil.nil ? null : (LuaTable) parameters[4]);

						LuaTable param5 = parameters[5] == null
								? null
								: (parameters[5] == LuaNil.nil ? null : (LuaTable) parameters[5]);

						LuaTable param6 = parameters[6] == null
								? null
								: (parameters[6] == LuaNil.nil ? null : (LuaTable) parameters[6]);

						LuaTable param7 = parameters[7] == null
								? null
								: (parameters[7] == LuaNil.nil ? null : (LuaTable) parameters[7]);

						robj = cwtdir(parameters[0], param1, param2, param3, param4,
								param5, param6, param7);
					} else {
						// A wrong argument count returns a status instead of throwing, and an
						// unknown method number returns null.
						robj = new Object[] { new Double(100), "Invalid Params" };
					}
					break;
				case 1:
					if (l >= 2 && l <= 2) {
						String param1 = parameters[1] == null
								? null
								: (parameters[1] == LuaNil.nil ? null : (String) parameters[1]);

						robj = ras(parameters[0], param1);
					} else {
						robj = new Object[] { new Double(100), "Invalid Params" };
					}
					break;
			}
			return robj;
		}

		@Override
		public Object createInstance(Object[] params) {
			// The params are ignored, and the RF created here is the object later passed as
			// parameters[0].
			return new com.wellato.RF();
		}

		public final Object[] cwtdir(Object obj, LuaTable param1, LuaTable param2,
				LuaTable param3, LuaTable param4, LuaTable param5, LuaTable param6,
				LuaTable param7) {

			// Each table is converted to a list before the call, and the boolean result comes
			// first in the returned pair with status 0 second.
			boolean result = ((com.wellato.RF) obj).cwtdir(
					TableLib.convertToList(param1), TableLib.convertToList(param2),
					TableLib.convertToList(param3), TableLib.convertToList(param4),
					TableLib.convertToList(param5), TableLib.convertToList(param6),
					TableLib.convertToList(param7));

			return new Object[] { new Boolean(result), new Double(0) };
		}

		public final Object[] ras(Object obj, String param1) {
			// The string may be null when the script passed nil, and the returned value is
			// converted back into a LuaTable for the script.
			return new Object[] { TableLib.convertToLuaTable(((com.wellato.RF) obj).ras(param1)), new Double(0) };
		}

	}

	class PermissionCheck extends JSLibrary{
		public static final String lpc = "lpc";
		String[] methods = { lpc };

		@Override
		public String[] getMethods() {
			return methods;
		}

		@Override
		public String getNameSpace() {
			return "PermissionCheck";
		}

		@Override
		public Object[] execute(int method, Object[] parameters) {
			Object[] robj = null;
			int l = parameters.length;
			switch (method) {
				case 0:
					// The single argument is the PCheck built by createInstance.
					if (l >= 1 && l <= 1) {
						robj = lpc(parameters[0]);
					} else {
						robj = new Object[] { new Double(100), "Invalid Params" };
					}
					break;
			}
			return robj;
		}

		@Override
		public Object createInstance(Object[] params) {
			// params[0] is the script callback; the two strings are passed through in order.
			return new PCheck((Function) params[0], (String) params[1],(String) params[2]);
		}


		public final Object[] lpc(Object obj) {
			((PCheck) obj).lpc();
			// The pair always carries nil as its result and status 0.
			return new Object[] { LuaNil.nil, new Double(0) };
		}
	}
	
	class GetSimNumber extends JSLibrary {
		
		public static final String getSimID = "getSimID";
		String[] methods = { getSimID };

		@Override
		public String[] getMethods() {
			return methods;
		}

		@Override
		public String getNameSpace() {
			return "GetSimNumber";
		}

		@Override
		public Object[] execute(int method, Object[] parameters) {
			Object[] robj = null;
			int l = parameters.length;
			switch (method) {
				case 0:
					if (l >= 1 && l <= 1) {
						robj = getSimID(parameters[0]);
					} else {
						robj = new Object[] { new Double(100), "Invalid Params" };
					}
					break;
			}
			return robj;
		}

		@Override
		public Object createInstance(Object[] params) {
			// Only params[0] is read, and it must be a Function or the cast throws.
			return new com.garsaza.simnumber.GetSimNumber((Function) params[0]);
		}


		public final Object[] getSimID(Object obj) {
			((com.garsaza.simnumber.GetSimNumber) obj).getSimID();
			// The pair always carries nil as its result and status 0.
			return new Object[] { LuaNil.nil, new Double(0) };
		}
	}
}
