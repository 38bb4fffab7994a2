package app.image;

import com.solvavo.vm.LuaNil;

import java.io.Closeable;
import java.io.IOException;

/**
 * Shared helpers of the runtime: script value conversions and stream handling.
 */
public final class StreamUtil {
    private StreamUtil() {
    }

    /**
     * The value as type 0 (Boolean), 1 (Double) or 2 (String); numbers and strings convert into each
     * other. Null when the value is nil or cannot be converted.
     */
    public static Object valueOfType(Object value, int type) {
        if (value == null || value == LuaNil.nil) {
            return null;
        }
        switch (type) {
            case 0:
                if (value instanceof Boolean) {
                    return value;
                }
                return "true".equals(value) ? Boolean.TRUE : "false".equals(value) ? Boolean.FALSE : null;
            case 1:
                if (value instanceof Number) {
                    return ((Number) value).doubleValue();
                }
                try {
                    return value instanceof String ? Double.valueOf(((String) value).trim()) : null;
                } catch (NumberFormatException e) {
                    return null;
                }
            case 2:
                return value instanceof String || value instanceof Number ? value.toString() : null;
            default:
                return null;
        }
    }

    /** The value as the type, or the default when it cannot be converted. */
    public static Object getOrDefault(Object value, int type, Object defaultValue) {
        Object converted = valueOfType(value, type);
        return converted == null ? defaultValue : converted;
    }

    public static Object toBoolean(Object value) {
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
        return index;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing to do: the stream is done with
        }
    }
}
