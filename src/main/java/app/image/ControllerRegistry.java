/*
 * Looks up component controllers by name and calls callbacks on a parent component. The map is
 * concurrent, so lookups and removals from several threads need no locking. invoke resolves a
 * callback either as a Function or as a name on the parent table, then runs it with the remaining
 * arguments.
 */
package app.image;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The controllers of components by name, and the calls that a component makes on its parent.
 */
public final class ControllerRegistry {
    /**
     * ConcurrentHashMap refuses null keys, which is why find and release check for null first.
     */
    private static final Map<Object, Object> controllers = new ConcurrentHashMap<>();

    private ControllerRegistry() {
    }

    /** The controller of the component with this name, or null. */
    public static Object find(Object name) {
        return name == null ? null : controllers.get(name);
    }

    /** Forgets the controller of a component that is destroyed. */
    public static void release(Object name) {
        if (name != null) {
            controllers.remove(name);
        }
    }

    /**
     * Calls a callback on the parent in args[0]: a Function as given, or the parent's function of
     * that name; the rest of args are its arguments.
     */
    public static Object invoke(Object callback, Object[] args) throws Exception {
        Object function = callback;
        // A non-Function callback is treated as a key. For example, "onSave" with args [parent, x]
        // runs parent.onSave.
        if (!(function instanceof Function) && args[0] instanceof LuaTable) {
            function = ((LuaTable) args[0]).getTable(callback);
        }
        // A callback that is neither a Function nor found on the parent gives null instead of an
        // error.
        if (!(function instanceof Function)) {
            return null;
        }
        // args[0] is always dropped, even when callback was already a Function. [parent, x, y]
        // runs the function with [x, y].
        Object[] rest = new Object[args.length - 1];
        System.arraycopy(args, 1, rest, 0, rest.length);
        return ((Function) function).execute(rest);
    }
}
