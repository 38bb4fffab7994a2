/*
 * Runs one HTTP request on its own thread for an AsyncHttpRequest. configure must be called before
 * start: it reads url, cookie, headers, params and method from a Lua options table, and it returns
 * false when there is no url. run then builds the connection, sends the request and streams the
 * UTF-8 body line by line to the data listener. Failures go to the error listener with a code and
 * the connection's status. stopRequest clears the shared running flag, which the read loop checks
 * before each line.
 */
package app.image;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

final class HttpWorker extends Thread {
    private String url;
    private Hashtable headers;
    private Hashtable params;
    private AsyncHttpRequest owner;
    private HttpConnection connection;
    /**
     * Volatile because stopRequest is called from a thread other than the one running run; run
     * also clears it when it finishes.
     */
    private volatile boolean running;
    private ResponseDataListener dataListener;
    private ResponseErrorListener failureListener;
    private int httpMethod;
    private String cookieHeader;

    HttpWorker(final AsyncHttpRequest owner) {
        super();
        this.running = true;
        // Stays 0 unless configure sees the method "get" in any letter case, which sets it to 1;
        // run passes the value to setMethod unchanged.
        this.httpMethod = 0;
        this.cookieHeader = "";
        this.owner = owner;
    }

    public final void stopRequest() {
        this.running = false;
    }

    /**
     * Can be called while run is reading lines. Each line uses the dataListener read at that
     * moment, so a replacement applies from the next line on.
     */
    public final synchronized void setListeners(final ResponseErrorListener failureListener, final ResponseDataListener dataListener) {
        this.failureListener = failureListener;
        this.dataListener = dataListener;
    }

    public final boolean configure(final Hashtable hashtable, final ResponseErrorListener failureListener, final ResponseDataListener dataListener) {
        Object value = hashtable.get("url");
        // A missing key and the Lua nil value both count as absent; each optional key below is
        // checked the same way.
        if (value == null || value == LuaNil.nil) {
            return false;
        }
        this.url = (String) value;
        value = hashtable.get("cookie");
        if (value != null && value != LuaNil.nil) {
            // The value must be a LuaTable whose map holds String keys and values; any other type
            // throws ClassCastException here.
            final Hashtable map = ((LuaTable) value).map;
            if (map != null && map.size() > 0) {
                // Join the cookie entries as "name=value;name=value"
                final Enumeration keys = map.keys();
                this.cookieHeader = "";
                while (true) {
                    final String name = (String) keys.nextElement();
                    final String cookieValue = (String) map.get(name);
                    this.cookieHeader = this.cookieHeader + name + "=" + cookieValue;
                    if (!keys.hasMoreElements()) {
                        break;
                    }
                    // The separator is added only when another entry follows, so entries a=1 and
                    // b=2 give "a=1;b=2", in the Hashtable's enumeration order.
                    this.cookieHeader += ";";
                }
            }
        }
        value = hashtable.get("headers");
        if (value != null && value != LuaNil.nil) {
            // Only the reference to the table's map is stored; run reads its entries later.
            this.headers = ((LuaTable) value).map;
        }
        value = hashtable.get("params");
        if (value != null && value != LuaNil.nil) {
            this.params = ((LuaTable) value).map;
        }
        value = hashtable.get("method");
        // Only "get" changes the method; any other value, or no value, leaves httpMethod at 0.
        if (value != null && value != LuaNil.nil && ((String) value).equalsIgnoreCase("get")) {
            this.httpMethod = 1;
        }
        this.failureListener = failureListener;
        this.dataListener = dataListener;
        return true;
    }

    @Override
    public final void run() {
        // A global flag chooses an HTTPS connection or a plain HTTP connection for the same url.
        this.connection = (com.solvavo.js.api.NetLibrary.useHttps ? new HttpsUrlConnection(this.url) : new HttpUrlConnection(this.url));
        if (this.headers != null && this.headers.size() > 0) {
            final Enumeration keys = this.headers.keys();
            while (keys.hasMoreElements()) {
                final String name = (String) keys.nextElement();
                final String value = (String) this.headers.get(name);
                this.connection.addHeader(name, value);
            }
        }
        // Added after the custom headers on every request, with whatever string configure joined
        // from the cookie table.
        this.connection.addHeader("Cookie", this.cookieHeader);
        if (this.params != null && this.params.size() > 0) {
            final Enumeration keys2 = this.params.keys();
            while (keys2.hasMoreElements()) {
                final String name = (String) keys2.nextElement();
                final String value = (String) this.params.get(name);
                this.connection.addParam(name, value);
            }
        }
        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;
        InputStream responseBody = null;
        try {
            // setMethod and connect sit inside the try, so an IOException from either one is
            // reported with code 1002.
            this.connection.setMethod(this.httpMethod);
            this.connection.connect();
            // Code 1012 is sent when the connection reports no success, and code 1015 when it
            // succeeds but has no body; both carry the connection's error message and status code.
            if (this.connection.isSuccess()) {
                responseBody = this.connection.getResponseBody();
                if (responseBody != null) {
                    inputStreamReader = new InputStreamReader(responseBody, "UTF-8");
                    bufferedReader = new BufferedReader(inputStreamReader);
                    System.currentTimeMillis();
                    // Each line of the response is passed on until the request is stopped
                    while (this.running) {
                        final String line = bufferedReader.readLine();
                        if (line == null) {
                            break;
                        }
                        Object data = line;
                        // Copied into a local so the null check and the call use the same
                        // listener. When it is null, the line is still read and then dropped.
                        final ResponseDataListener dataListener = this.dataListener;
                        if (dataListener != null) {
                            // With any other format the raw String line is passed on. The first
                            // argument to onData is always 0.
                            if (this.owner.responseFormat == 1) {
                                data = com.solvavo.android.KonyUtils.parseJsonToTable(line);
                            }
                            dataListener.onData(0, data);
                        }
                    }
                } else if (this.failureListener != null) {
                    this.failureListener.onError(1015, this.connection.getErrorMessage(), this.connection.getStatusCode());
                }
            } else if (this.failureListener != null) {
                this.failureListener.onError(1012, this.connection.getErrorMessage(), this.connection.getStatusCode());
            }
        } catch (IOException ex) {
            if (this.failureListener != null) {
                this.failureListener.onError(1002, ex.getMessage(), this.connection.getStatusCode());
            }
        } finally {
            // Runs on every path, so the connection is closed and running is false once run ends,
            // even after an exception. The readers are closed after that, and a failure to close
            // is only printed.
            this.connection.close();
            this.running = false;
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (responseBody != null) {
                    responseBody.close();
                }
            } catch (IOException ex2) {
                ex2.printStackTrace();
            }
        }
    }
}
