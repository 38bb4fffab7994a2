/*
 * Carries a failed request's app status code and message, plus an optional result map that can be
 * attached after construction.
 */
package app.image;

import java.util.HashMap;

/**
 * A failed request: the app's status code, the message, and the result map of the response
 * (responsecode, url, headers, …).
 */
public class HttpRequestException extends Exception {
    private final int statusCode;
    /**
     * Null until setResultMap is called; the constructor does not take it.
     */
    private HashMap resultMap;

    public HttpRequestException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public HashMap getResultMap() {
        return resultMap;
    }

    public void setResultMap(HashMap resultMap) {
        this.resultMap = resultMap;
    }
}
