/*
 * Dispatches three script calls by their index in methodNames, casting the arguments the engine
 * passes. request builds an HttpUrlConnection from an options table, runs it on a new thread and
 * hands the callback one result table on the script thread. requestStream configures an
 * AsyncHttpRequest whose failure callback also removes it from the activity's connection
 * listeners. cancel tells the two request kinds apart by type.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaTable;

import java.util.Collections;
import java.util.Map;

import app.image.AsyncHttpRequest;
import app.image.AsyncRequest;
import app.image.ConnectionListener;
import app.image.HttpRequestException;
import app.image.HttpUrlConnection;
import app.image.StreamUtil;
import app.image.UploadLibrary;

/**
 * The script network library kony.net. It hands scripts the HTTP request (HttpUrlConnection) with
 * its callback, the streamed request (AsyncHttpRequest) with its listeners, and cancel; its script
 * class kony.net.Upload is made by UploadLibrary. When useHttps is set, streamed requests go over
 * HTTPS.
 */
public final class NetLibrary extends JSLibrary {
    public static boolean useHttps = false;
    /**
     * Each name's position is the methodIndex that execute switches on, so reordering this array
     * changes which call runs.
     */
    private static final String[] methodNames = {"request", "requestStream", "cancel"};
    private final UploadLibrary uploadLibrary = new UploadLibrary();

    @Override
    public String[] getMethods() {
        return methodNames;
    }

    @Override
    public Object[] execute(int methodIndex, Object[] args) {
        switch (methodIndex) {
            case 0:
                return new Object[] {request((String) args[0], (LuaTable) args[1], args[2])};
            case 1:
                // The format arrives as a script number and is cut to an int, so 1.0 becomes 1.
                return new Object[] {requestStream((LuaTable) args[0], ((Number) args[1]).intValue(), args[2], args[3])};
            case 2:
                cancel(args[0]);
                break;
        }
        return null;
    }

    /** A kony.net.Upload object. */
    @Override
    public Object createInstance(Object[] args, long handle) {
        return uploadLibrary.createInstance(args, handle);
    }

    @Override
    public String getNameSpace() {
        return "kony.net";
    }

    /**
     * request(url, options, callback): options are method and timeout (seconds), headers and params
     * (tables), cache, followRedirects, redirectsForPost (booleans) and responseType (1 for the body
     * as bytes). The request runs on its own thread; the callback receives one table: opstatus 0,
     * body, responsecode, url and headers, or opstatus the app's error code, errmsg and what is
     * known of the response.
     */
    private static HttpUrlConnection request(String url, LuaTable options, Object callback) {
        // Caching is fixed when the connection is constructed; only a value that isSet accepts as
        // true turns it on.
        HttpUrlConnection connection = new HttpUrlConnection(url, isSet(options.getTable("cache")));
        connection.setOptions(options.map);
        for (Object entry : entries(options.getTable("headers"))) {
            // Header names and values are converted with toString, so a number value 1.0 is sent
            // as "1.0"; params below keep their raw objects.
            connection.addHeader(((Map.Entry) entry).getKey().toString(), ((Map.Entry) entry).getValue().toString());
        }
        for (Object entry : entries(options.getTable("params"))) {
            connection.addParam(((Map.Entry) entry).getKey(), ((Map.Entry) entry).getValue());
        }
        Object responseType = StreamUtil.valueOfType(options.getTable("responseType"), 1);
        // A non-null responseType is cast to Double and cut to an int, so 1.0 gives 1; a null
        // answer gives 0.
        connection.setResponseType(responseType == null ? 0 : ((Double) responseType).intValue());
        connection.setFollowRedirects(isSet(options.getTable("followRedirects")));
        connection.setRedirectsForPost(isSet(options.getTable("redirectsForPost")));
        // connect, execute and close all happen on this new thread, and close runs in finally
        // whether or not the request failed.
        new Thread(() -> {
            LuaTable result = new LuaTable();
            try {
                connection.connect();
                Object[] response = HttpUrlConnection.execute(connection);
                // Numbers go into the table as doubles, so opstatus is 0.0 rather than the int 0.
                result.setTable("opstatus", 0.0);
                result.setTable("body", response[0]);
                // The response's second element, a map, is copied into the result beside body,
                // with nested maps becoming tables.
                putAll(result, (Map) response[1]);
            } catch (HttpRequestException e) {
                // The exception's status code becomes opstatus, and its result map adds whatever
                // the failed response left.
                result.setTable("opstatus", (double) e.getStatusCode());
                result.setTable("errmsg", e.getMessage());
                putAll(result, e.getResultMap());
            } finally {
                connection.close();
            }
            KonyMain.callOnScriptThread(callback, result);
        }, "kony.net.request").start();
        // The connection is returned at once, before the thread has connected, so a script can
        // cancel it while it runs.
        return connection;
    }

    /**
     * requestStream(options, responseFormat, onError, onData): options are url, method, headers,
     * params and cookie (a table of names and values). onData(0, line) receives each line of the
     * response, as a table parsed from JSON when responseFormat is 1; onError(code, message, status)
     * a failure, also 1011 when connectivity is lost. Answers the request for cancel, or nothing
     * when the options hold no url.
     */
    private static AsyncHttpRequest requestStream(LuaTable options, int responseFormat, Object onError, Object onData) {
        AsyncHttpRequest request = new AsyncHttpRequest();
        // The error callback deregisters the request before passing code and status to onError as
        // doubles; data callbacks leave it registered.
        request.configure(options.map, responseFormat, (code, message, status) -> {
            unregister(request);
            KonyMain.callOnScriptThread(onError, (double) code, message, (double) status);
        }, (code, data) -> KonyMain.callOnScriptThread(onData, (double) code, data));
        KonyMain activity = KonyMain.getActivityContext();
        // Registration needs a current activity; with none, the request runs without being added
        // as a connection listener.
        if (activity != null) {
            activity.addConnectionListener(request);
        }
        // When start answers false, the request is deregistered and null goes back to the script.
        if (request.start()) {
            return request;
        }
        unregister(request);
        return null;
    }

    /** Stops a streamed request, or aborts an HTTP request. */
    private static void cancel(Object request) {
        // A streamed request is an AsyncRequest; anything else is cast to HttpUrlConnection, so a
        // value of another type fails with a ClassCastException.
        if (request instanceof AsyncRequest) {
            ((AsyncRequest) request).cancel();
            unregister((AsyncRequest) request);
        } else {
            ((HttpUrlConnection) request).abort();
        }
    }

    /** A streamed request no longer hears of connectivity once it is cancelled or has failed. */
    private static void unregister(ConnectionListener request) {
        KonyMain activity = KonyMain.getActivityContext();
        if (activity != null) {
            activity.removeConnectionListener(request);
        }
    }

    /**
     * Only a value that StreamUtil.toBoolean turns into Boolean.TRUE counts; anything else, a null
     * answer included, counts as off.
     */
    private static boolean isSet(Object value) {
        return Boolean.TRUE.equals(StreamUtil.toBoolean(value));
    }

    private static Iterable entries(Object table) {
        // A non-table value, nil included, yields an empty set, so a missing headers or params
        // option adds nothing.
        return table instanceof LuaTable ? ((LuaTable) table).map.entrySet() : Collections.emptySet();
    }

    /** Copies the map into the table, a map value as a table; null values are left out. */
    private static void putAll(LuaTable table, Map map) {
        if (map == null) {
            return;
        }
        for (Object item : map.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            Object value = entry.getValue();
            if (value instanceof Map) {
                LuaTable inner = new LuaTable();
                putAll(inner, (Map) value);
                value = inner;
            }
            // The key goes through setTable's rules, so a number key such as 1.0 lands in the list
            // part rather than the map.
            table.setTable(entry.getKey(), value);
        }
    }
}
