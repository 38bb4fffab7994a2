/*
 * A request that is configured with options, a response format and listeners, then started or
 * cancelled; it is also told about connection changes.
 */
package app.image;

import java.util.Hashtable;

public interface AsyncRequest extends ConnectionListener {
    boolean start();

    boolean cancel();

    void configure(final Hashtable options, final int responseFormat, final ResponseErrorListener failureListener, final ResponseDataListener dataListener);

    void setListeners(final ResponseErrorListener failureListener, final ResponseDataListener dataListener);
}
