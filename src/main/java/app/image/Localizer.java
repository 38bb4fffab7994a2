/*
 * Each getInstance call wraps a context in a new object and falls back to the app context when
 * none is given. getLocalizedString maps a key to a string resource by its name.
 */
package app.image;

import android.content.Context;

/**
 * The app's texts by i18n key: the string resources of the app, looked up by name.
 */
public final class Localizer {
    private final Context context;

    private Localizer(Context context) {
        this.context = context;
    }

    public static Localizer getInstance(Context context) {
        return new Localizer(context == null ? com.solvavo.android.KonyMain.getAppContext() : context);
    }

    /** The text of the key in args[0]; the key itself when the app has no text under it. */
    public Object getLocalizedString(Object[] args) {
        Object key = args[0];
        // getIdentifier returns 0 for an unknown name, and a non-string key is also given 0, so
        // both cases return the key unchanged.
        int id = key instanceof String ? context.getResources().getIdentifier((String) key, "string", context.getPackageName()) : 0;
        return id == 0 ? key : context.getString(id);
    }
}
