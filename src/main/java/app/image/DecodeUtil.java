/*
 * decode always throws UnsupportedOperationException, so every caller has to handle the exception
 * itself.
 */
package app.image;

/**
 * Decodes the strings that the code keeps hidden from a reader (HttpUrlConnection's host that may be
 * reached without connectivity). This project decodes no hidden string: decode refuses, and the
 * caller goes on without the decoded value.
 */
final class DecodeUtil {
    private DecodeUtil() {
    }

    static byte[] decode(String encoded) {
        throw new UnsupportedOperationException("hidden strings are not decoded");
    }
}
