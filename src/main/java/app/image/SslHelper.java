/*
 * getSocketFactory hands out the default SSL socket factory that HttpsURLConnection holds for the
 * whole process.
 */
package app.image;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The TLS settings of HTTPS requests. The app pins no certificate and sets no protocol, so the
 * platform's defaults apply.
 */
final class SslHelper {
    private SslHelper() {
    }

    static void configure(HttpsURLConnection connection) {
    }

    static SSLSocketFactory getSocketFactory() {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }
}
