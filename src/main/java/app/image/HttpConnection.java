/*
 * Describes one HTTP request's lifecycle: configure method, options, headers, params, redirect
 * handling and response type; call connect; then check success, read codes, error message or body
 * streams; and close.
 */
package app.image;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * One HTTP request: set it up, connect(), then read the response. HttpUrlConnection is the request
 * itself; HttpsUrlConnection makes the same request over HTTPS.
 */
public interface HttpConnection {
    void setOptions(Hashtable options);

    /** 0 POST, 1 GET. */
    void setMethod(int method);

    void addHeader(String key, String value);

    void addParam(Object key, Object value);

    boolean isSuccess();

    String getErrorMessage();

    int getResponseCode();

    /** The HTTP code mapped to the app's codes (1000 … 1016). */
    int getStatusCode();

    InputStream getBodyStream();

    InputStream getResponseBody();

    /** 1 reads the body as bytes. */
    void setResponseType(int responseType);

    void close();

    void setFollowRedirects(boolean follow);

    void setRedirectsForPost(boolean redirects);

    void connect();
}
