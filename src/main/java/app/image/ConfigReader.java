package app.image;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's configuration settings: the sizes that widgets take when the script sets none.
 */
public final class ConfigReader {
    private static final Map<String, String> settings = new HashMap<>();

    static {
        settings.put("FlexContainerWidth", "100%");
        settings.put("FlexContainerHeight", "50dp");
        settings.put("SegUITemplateHeight", "50dp");
    }

    private ConfigReader() {
    }

    /** The setting as an encoded dimension (LayoutUnits); unset when there is none. */
    public static long getLong(String key) {
        return LayoutUnits.parseDimension(settings.containsKey(key) ? settings.get(key) : com.solvavo.vm.LuaNil.nil);
    }
}
