/*
 * Converts loosely typed script values into Booleans, Doubles, Strings and ints for the libraries,
 * and reads argument arrays so that a missing or mistyped argument raises a LuaError with a code.
 * It also reads and closes streams and builds name-to-index maps for libraries. It runs the
 * deferred setup of flex containers, guarding against re-entry with one identity set that all
 * threads share.
 */
package app.image;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.DrawableUtils;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Shared helpers of the runtime: script value conversions and stream handling.
 */
public final class StreamUtil {
    /** The containers whose deferred initialization is running. */
    private static final Set<FlexContainerWidget> initializing = Collections.synchronizedSet(
            Collections.newSetFromMap(new IdentityHashMap<FlexContainerWidget, Boolean>()));

    private StreamUtil() {
    }

    /**
     * The value as type 0 (Boolean), 1 (Double) or 2 (String); numbers and strings convert into each
     * other. Null when the value is nil or cannot be converted.
     */
    public static Object valueOfType(Object value, int type) {
        // Both Java null and the script's nil count as no value, whatever the type.
        if (value == null || value == LuaNil.nil) {
            return null;
        }
        switch (type) {
            case 0:
                if (value instanceof Boolean) {
                    return value;
                }
                // Strings must match exactly, so "TRUE" or " true" give null.
                return "true".equals(value) ? Boolean.TRUE : "false".equals(value) ? Boolean.FALSE : null;
            case 1:
                if (value instanceof Number) {
                    return ((Number) value).doubleValue();
                }
                try {
                    // Strings are trimmed first, so " 12 " gives 12.0 and "abc" gives null.
                    return value instanceof String ? Double.valueOf(((String) value).trim()) : null;
                } catch (NumberFormatException e) {
                    return null;
                }
            case 2:
                // Booleans and tables are not converted, so true gives null here.
                return value instanceof String || value instanceof Number ? value.toString() : null;
            default:
                return null;
        }
    }

    /** The value as the type, or the default when it cannot be converted. */
    public static Object getOrDefault(Object value, int type, Object defaultValue) {
        Object converted = valueOfType(value, type);
        // The default is returned only when conversion fails, so callers that cast the result must
        // pass a default of the same type, such as a Double for type 1.
        return converted == null ? defaultValue : converted;
    }

    public static Object toBoolean(Object value) {
        // Null unless the value is a Boolean or the string "true" or "false".
        return valueOfType(value, 0);
    }

    /** An int as a script number. */
    public static Object toLuaNumber(int value) {
        return (double) value;
    }

    /**
     * Converts an index between a script and a list (direction 0 from the script, 1 to it). Script
     * arrays are 0-based in JavaScript, as lists are.
     */
    public static int toIndex(int index, int direction) {
        // Both directions return the index unchanged, so script index 2 is list index 2.
        return index;
    }

    /** The string's UTF-8 bytes, or null for null. */
    public static byte[] toBytes(String value) {
        return value == null ? null : value.getBytes(StandardCharsets.UTF_8);
    }

    /** The whole stream; the stream is closed. */
    public static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 8192-byte chunks until read returns -1; the finally closes the stream even
            // when a read throws.
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            closeQuietly(in);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        // A null stream is allowed and ignored, and a failing close is swallowed so that cleanup
        // never throws.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing to do: the stream is done with
        }
    }

    /** Each method name of the library, and its lower-case form, to its index. */
    public static HashMap buildMethodIndexMap(Library library) {
        HashMap<String, Integer> indexes = new HashMap<>();
        String[] names = library.getMethods();
        for (int i = 0; i < names.length; i++) {
            indexes.put(names[i], i);
            // The lower-case keys let a call be found in any case, so "getCurrentReading" and
            // "getcurrentreading" both give 0. When two names share a lower-case form, the later
            // index wins for that key.
            indexes.put(names[i].toLowerCase(), i);
        }
        return indexes;
    }

    /** A script call's argument at the index; LuaError 101 when the call (its name for the message) has too few. */
    public static Object argument(Object[] args, int index, String call) {
        // A null array counts as having no arguments; index 1 needs at least two entries.
        if (args == null || args.length <= index) {
            throw new LuaError(101, "Error", "Invalid number of arguments to " + call);
        }
        return args[index];
    }

    /** A script call's argument at the index as an int; LuaError 100 when it is no number. */
    public static int indexArgument(Object[] args, int index, String call) {
        // The argument goes through valueOfType, so a numeric string is accepted as well.
        Object number = valueOfType(argument(args, index, call), 1);
        if (number == null) {
            throw new LuaError(100, "Error", "Invalid type of index passed to " + call);
        }
        // The fraction is dropped toward zero, so 2.7 gives 2 and -1.5 gives -1.
        return ((Double) number).intValue();
    }

    /** Pixels as a script number in dp. */
    public static Object convertFromPixels(Integer pixels) {
        // Scaling through 1000 dp keeps the density's fraction: if toPixels(1000) returns 2625,
        // then 300 pixels give about 114.3. The Integer must not be null, since it is unboxed.
        return pixels * 1000.0 / DrawableUtils.toPixels(1000);
    }

    /**
     * Completes a container's deferred setup: its addWidgets callback, then that of its deferred
     * children, then its init callback. Each runs once; a read from inside them returns at once.
     */
    public static void ensureInitialized(FlexContainerWidget container) {
        // The add fails for a container already being set up on any thread, so a callback that
        // reaches the container again returns at once instead of recursing. Identity comparison
        // keeps containers that compare equal apart.
        if (!initializing.add(container)) {
            return;
        }
        try {
            container.invokeAddWidgetsCallback();
            // The children are copied first because the callbacks may change the container's
            // deferred children while the loop walks them.
            for (Object child : new ArrayList(container.getDeferredChildren())) {
                // Each child passes through the same guard, and its whole setup finishes before
                // the parent's init runs.
                ensureInitialized((FlexContainerWidget) child);
            }
            container.init();
        } finally {
            // Removing the container in finally keeps a failing callback from leaving it marked,
            // which would make every later call return without doing anything.
            initializing.remove(container);
        }
    }

    /** Attaches a segment's row or header templates to its widget tree. */
    public static void attachWidgets(LuaWidget owner, ArrayList templates) {
        for (Object template : templates) {
            // Every element must be a ContainerWidget; the resource manager makes the owner its
            // parent.
            KonyMain.getResourceManager().attachTemplate(owner, (ContainerWidget) template);
        }
    }

    /** Detaches a segment's row or header templates from its widget tree. */
    public static void detachWidgets(LuaWidget owner, ArrayList templates) {
        for (Object template : templates) {
            KonyMain.getResourceManager().detachTemplate(owner, (ContainerWidget) template);
        }
    }

    /** After a clone: a clone of a deferred container completes its setup as the source did. */
    public static void processClone(FlexContainerWidget clone, Object source, boolean deep) {
        if (clone.hasDeferredInit()) {
            // Only a clone that still has deferred init is set up; other clones are left as they
            // are.
            ensureInitialized(clone);
        }
    }
}
