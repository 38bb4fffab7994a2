/*
 * Classifies a response by its Content-Type header alone, never by its body.
 */
package app.image;

import java.net.HttpURLConnection;

/** Tells a text response ("text") from binary data ("rawdata") by its Content-Type. */
final class ResponseTypeUtil {
    private ResponseTypeUtil() {
    }

    static String getResponseType(HttpURLConnection connection) {
        String type = connection.getContentType();
        // A missing type counts as text, and so does any type containing "json" or "xml", such as
        // application/json.
        if (type == null || type.startsWith("text/") || type.contains("json") || type.contains("xml")) {
            return "text";
        }
        return "rawdata";
    }
}
