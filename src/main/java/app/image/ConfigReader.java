/*
 * Answers configuration lookups from a fixed in-memory table and constants. getLong parses the
 * three default widget sizes into LayoutUnits' encoded form. The network getters return fixed
 * values whatever the environment.
 */
package app.image;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's configuration settings: the sizes that widgets take when the script sets none, and
 * the network settings. The app ships no settings file, so the network settings answer defaults.
 */
public final class ConfigReader {
    private static final Map<String, String> settings = new HashMap<>();

    static {
        // These three keys are the only ones that getLong can find; any other key is parsed from
        // nil.
        settings.put("FlexContainerWidth", "100%");
        settings.put("FlexContainerHeight", "50dp");
        settings.put("SegUITemplateHeight", "50dp");
    }

    private ConfigReader() {
    }

    /** The setting as an encoded dimension (LayoutUnits); unset when there is none. */
    public static long getLong(String key) {
        // The dimension is parsed on every call, so "50dp" is encoded again on each lookup.
        return LayoutUnits.parseDimension(settings.containsKey(key) ? settings.get(key) : com.solvavo.vm.LuaNil.nil);
    }

    /** Whether requests ask for gzip bodies. */
    public static boolean isGzipEnabled() {
        return true;
    }

    public static boolean isKeepAliveEnabled() {
        return true;
    }

    public static boolean isConnectionPoolEnabled() {
        return true;
    }

    /** Connections kept per host when the pool is on. */
    public static int getMaxConnections() {
        // Answers 5 whether or not the pool is enabled.
        return 5;
    }

    /** Whether POST and PUT send Expect: 100-continue. */
    public static boolean isExpectContinueEnabled() {
        return true;
    }

    /** The HTTP response cache size in MiB. */
    public static long getHttpCacheSize() {
        return 10L;
    }
}
