/*
 * Forces HTTPS by rewriting an http: scheme, compared case-insensitively, before the base
 * connection gets the URL.
 */
package app.image;

/**
 * An HttpUrlConnection over HTTPS: an http:// URL is requested as https://.
 */
final class HttpsUrlConnection extends HttpUrlConnection {
    HttpsUrlConnection(String url) {
        super(url != null && url.regionMatches(true, 0, "http:", 0, 5) ? "https:" + url.substring(5) : url);
    }
}
