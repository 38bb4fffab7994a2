/*
 * Collects the checksum hooks that a connection calls around a request, together with
 * stream-reading helpers. getInstance always returns null, so getEmptyBodyHash also returns null
 * and never reaches hashBody. readBytes wraps readFully and turns an IOException into null, so
 * callers test a single value.
 */
package app.image;

import java.io.IOException;
import java.io.InputStream;

/**
 * Signs requests and checks responses with a checksum header. The app configures no integrity
 * check, so getInstance() answers null and HttpUrlConnection signs and checks nothing. The class
 * also holds the stream readers of HttpUrlConnection.
 */
abstract class IntegrityChecker {
    /** The checker for the app's configuration, or null when none is configured. */
    static IntegrityChecker getInstance() {
        return null;
    }

    /** The checksum of an empty body. */
    static String getEmptyBodyHash() {
        IntegrityChecker checker = getInstance();
        return checker == null ? null : checker.hashBody(new byte[0]);
    }

    /** The whole stream, or null for a null stream or a failed read. */
    static byte[] readBytes(InputStream stream) {
        // A read error partway through throws away whatever was read, and the caller cannot tell
        // that result from a null stream.
        try {
            return readFully(stream);
        } catch (IOException e) {
            return null;
        }
    }

    /** The whole stream, or null for a null stream. */
    static byte[] readFully(InputStream stream) throws IOException {
        return stream == null ? null : StreamUtil.readAll(stream);
    }

    abstract boolean isEnabledForHost(String host);

    abstract String getHeaderName();

    abstract String getAlgorithm();

    abstract String hashBody(byte[] body);

    abstract String getMultipartChecksum();

    abstract String buildChecksum(String bodyHash);

    abstract boolean isResponseValidationEnabled();

    abstract void validateHeader(String headerValue);

    abstract void validateResponse(String headerValue, byte[] body);

    abstract Object getIntegrityStatus();
}
