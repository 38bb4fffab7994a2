package com.solvavo.vmintf;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the script engine's bridge. The engine is a host program and not part of this
 * project: this stand-in runs no script text. It keeps the libraries that KonyMain hands it, finds
 * them by namespace (a script class by namespace.class), calls their methods by name, creates
 * script objects through the JSLibrary that owns their class with a new handle, and counts the
 * persistent handles.
 */
public final class KonyJSVM {
    private static final Map<String, Library> libraries = new ConcurrentHashMap<>();
    private static final Map<Long, Integer> persistent = new ConcurrentHashMap<>();
    private static final AtomicLong handles = new AtomicLong();

    private KonyJSVM() {
    }

    /**
     * Registers each library under its namespace, or under its Java class name when it has none,
     * and its script classes under namespace.class. Null entries are skipped.
     */
    public static void register(Library... list) {
        for (Library library : list) {
            if (library == null) {
                continue;
            }
            String namespace = library.getNameSpace() == null ? library.getClass().getName() : library.getNameSpace();
            bind(namespace, library);
            Library[] classes = library instanceof JSLibrary ? ((JSLibrary) library).getClasses() : null;
            for (int i = 0; classes != null && i < classes.length; i++) {
                bind(namespace + "." + classes[i].getNameSpace(), classes[i]);
            }
        }
    }

    /** Binds a library under a script name. */
    public static void bind(String name, Library library) {
        libraries.put(name, library);
    }

    public static Library getLibrary(String name) {
        return libraries.get(name);
    }

    /** Calls a library's method by name, as a script does. */
    public static Object[] call(String name, String method, Object... args) {
        Library library = libraries.get(name);
        int index = library == null || library.getMethods() == null ? -1 : Arrays.asList(library.getMethods()).indexOf(method);
        if (index < 0) {
            throw new LuaError(100, "Error", "no method " + name + "." + method);
        }
        return library.execute(index, args);
    }

    /**
     * Creates a script object of the class through the library that owns it: the one bound to the
     * class name, else the namespace library that the name starts with (kony.io for kony.io.File).
     */
    public static Object createJSObject(String className, Object[] args) {
        Library library = libraries.get(className);
        if (library == null && className.lastIndexOf('.') > 0) {
            library = libraries.get(className.substring(0, className.lastIndexOf('.')));
        }
        if (!(library instanceof JSLibrary)) {
            throw new LuaError(100, "Error", "no script class " + className);
        }
        return ((JSLibrary) library).createInstance(args, handles.incrementAndGet());
    }

    /** Keeps the object behind the handle alive until disposePersistent. */
    public static long createPersistent(long handle) {
        persistent.merge(handle, 1, Integer::sum);
        return handle;
    }

    public static void disposePersistent(long handle) {
        persistent.computeIfPresent(handle, (key, count) -> count > 1 ? count - 1 : null);
    }
}
