package app.image;

import com.solvavo.api.ui.jy;
import com.solvavo.vm.LuaTable;

/**
 * Turns a script skin value into a skin.
 */
public final class SkinResolver {
    private SkinResolver() {
    }

    /** A skin, or a skin table; null for anything else. */
    public static jy resolve(Object skin) {
        if (skin instanceof jy) {
            return (jy) skin;
        }
        return skin instanceof LuaTable ? new jy((LuaTable) skin) : null;
    }
}
