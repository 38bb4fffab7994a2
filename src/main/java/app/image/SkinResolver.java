/*
 * Converts a script's skin argument: an existing Skin passes through, a table is wrapped in a new
 * Skin, and any other value, nil included, gives null.
 */
package app.image;

import com.solvavo.api.ui.Skin;
import com.solvavo.vm.LuaTable;

/**
 * Turns a script skin value into a skin.
 */
public final class SkinResolver {
    private SkinResolver() {
    }

    /** A skin, or a skin table; null for anything else. */
    public static Skin resolve(Object skin) {
        if (skin instanceof Skin) {
            return (Skin) skin;
        }
        return skin instanceof LuaTable ? new Skin((LuaTable) skin) : null;
    }
}
