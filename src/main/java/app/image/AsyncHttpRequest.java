/*
 * Implements AsyncRequest by storing the options and listeners and handing them to a new
 * HttpWorker thread each time start is called. configure must come first, because start passes the
 * stored options to the worker, and the worker will not run without a url. cancel and
 * onDisconnected only ask the current worker to stop. onDisconnected also reports error 1011 with
 * status -1.
 */
package app.image;

import java.util.Hashtable;

public final class AsyncHttpRequest implements AsyncRequest {
    /**
     * Package-private so the worker can read it for every response line; the value 1 makes the
     * worker parse each line as JSON.
     */
    int responseFormat;
    private Hashtable options;
    private ResponseErrorListener failureListener;
    private ResponseDataListener dataListener;
    private HttpWorker worker;

    @Override
    public final boolean start() {
        this.worker = new HttpWorker(this);
        // Returns false when the worker's configure finds no url. The worker is kept even then, so
        // a later cancel still returns true.
        if (this.worker.configure(this.options, this.failureListener, this.dataListener)) {
            this.worker.start();
            return true;
        }
        return false;
    }

    @Override
    public final boolean cancel() {
        if (this.worker == null) {
            return false;
        }
        this.worker.stopRequest();
        return true;
    }

    @Override
    public final void configure(final Hashtable options, final int responseFormat, final ResponseErrorListener failureListener, final ResponseDataListener dataListener) {
        this.responseFormat = responseFormat;
        this.failureListener = failureListener;
        this.dataListener = dataListener;
        this.options = options;
    }

    @Override
    public final void setListeners(final ResponseErrorListener failureListener, final ResponseDataListener dataListener) {
        this.failureListener = failureListener;
        this.dataListener = dataListener;
        if (this.worker != null) {
            this.worker.setListeners(failureListener, dataListener);
        }
    }

    @Override
    public final void onDisconnected() {
        if (this.worker != null) {
            this.worker.stopRequest();
        }
        if (this.failureListener != null) {
            this.failureListener.onError(1011, "Connection Failure", -1);
        }
    }

    @Override
    public final void onConnected() {
    }
}
