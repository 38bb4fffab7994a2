/*
 * Cookie handling that shares one in-memory store for the whole process. The static store comes
 * from a default CookieManager, and every caller of getCookieStore gets that same store whatever
 * URL it passes. clearCookies removes, from that shared store, each cookie it returns for a URI.
 */
package app.image;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;

/**
 * The app's cookie handling: one cookie store for every request of the app, for as long as the
 * process runs.
 */
public class AppCookieManager extends CookieManager {
    /**
     * Created once when the class loads, and never persisted.
     */
    private static final CookieStore cookieStore = new CookieManager().getCookieStore();

    public AppCookieManager(CookieStore store, CookiePolicy policy) {
        super(store, policy);
    }

    /** The app's cookie store; it holds the cookies of every host. */
    public static CookieStore getCookieStore(String url) {
        return cookieStore;
    }

    /** Forgets the cookies stored for the URI. */
    public static void clearCookies(URI uri) {
        // Only cookies that the store matches to this URI are removed; other hosts keep theirs.
        for (HttpCookie cookie : cookieStore.get(uri)) {
            cookieStore.remove(uri, cookie);
        }
    }
}
