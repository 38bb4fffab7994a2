package app.image;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * An HttpUrlConnection over HTTPS: an http:// URL is requested as https://.
 */
final class HttpsUrlConnection implements HttpConnection {
    private final HttpUrlConnection connection;

    HttpsUrlConnection(String url) {
        connection = new HttpUrlConnection(url != null && url.regionMatches(true, 0, "http:", 0, 5) ? "https:" + url.substring(5) : url);
    }

    @Override
    public void setOptions(Hashtable options) {
        connection.setOptions(options);
    }

    @Override
    public void setMethod(int method) {
        connection.setMethod(method);
    }

    @Override
    public void addHeader(String key, String value) {
        connection.addHeader(key, value);
    }

    @Override
    public void addParam(Object key, Object value) {
        connection.addParam(key, value);
    }

    @Override
    public boolean isSuccess() {
        return connection.isSuccess();
    }

    @Override
    public String getErrorMessage() {
        return connection.getErrorMessage();
    }

    @Override
    public int getResponseCode() {
        return connection.getResponseCode();
    }

    @Override
    public int getStatusCode() {
        return connection.getStatusCode();
    }

    @Override
    public InputStream getBodyStream() {
        return connection.getBodyStream();
    }

    @Override
    public InputStream getResponseBody() {
        return connection.getResponseBody();
    }

    @Override
    public void setResponseType(int responseType) {
        connection.setResponseType(responseType);
    }

    @Override
    public void close() {
        connection.close();
    }

    @Override
    public void setFollowRedirects(boolean follow) {
        connection.setFollowRedirects(follow);
    }

    @Override
    public void setRedirectsForPost(boolean redirects) {
        connection.setRedirectsForPost(redirects);
    }

    @Override
    public void connect() {
        connection.connect();
    }
}
