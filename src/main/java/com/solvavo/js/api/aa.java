package com.solvavo.js.api;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

import app.image.HttpRequestException;
import app.image.HttpUrlConnection;
import app.image.StreamUtil;
import app.image.UploadLibrary;

/**
 * The script network library kony.net. It hands scripts the HTTP request (HttpUrlConnection) with
 * its callback, and cancel; its script class kony.net.Upload is made by UploadLibrary. When axs is
 * set, streamed requests go over HTTPS.
 */
public final class aa extends JSLibrary {
    public static boolean axs = false;
    private static final String[] methodNames = {"request", "cancel"};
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
                ((HttpUrlConnection) args[0]).abort();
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
        HttpUrlConnection connection = new HttpUrlConnection(url, isSet(options.getTable("cache")));
        connection.setOptions(options.map);
        for (Object entry : entries(options.getTable("headers"))) {
            connection.addHeader(((Map.Entry) entry).getKey().toString(), ((Map.Entry) entry).getValue().toString());
        }
        for (Object entry : entries(options.getTable("params"))) {
            connection.addParam(((Map.Entry) entry).getKey(), ((Map.Entry) entry).getValue());
        }
        Object responseType = StreamUtil.valueOfType(options.getTable("responseType"), 1);
        connection.setResponseType(responseType == null ? 0 : ((Double) responseType).intValue());
        connection.setFollowRedirects(isSet(options.getTable("followRedirects")));
        connection.setRedirectsForPost(isSet(options.getTable("redirectsForPost")));
        new Thread(() -> {
            LuaTable result = new LuaTable();
            try {
                connection.connect();
                Object[] response = HttpUrlConnection.execute(connection);
                result.setTable("opstatus", 0.0);
                result.setTable("body", response[0]);
                putAll(result, (Map) response[1]);
            } catch (HttpRequestException e) {
                result.setTable("opstatus", (double) e.getStatusCode());
                result.setTable("errmsg", e.getMessage());
                putAll(result, e.getResultMap());
            } finally {
                connection.close();
            }
            post(callback, result);
        }, "kony.net.request").start();
        return connection;
    }

    private static boolean isSet(Object value) {
        return Boolean.TRUE.equals(StreamUtil.toBoolean(value));
    }

    private static Iterable entries(Object table) {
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
            table.setTable(entry.getKey(), value);
        }
    }

    /** Calls the script function on the script thread with the arguments. */
    static void post(Object callback, Object... args) {
        if (!(callback instanceof Function)) {
            return;
        }
        Message message = Message.obtain(KonyMain.getHandler(), 1, callback);
        Bundle data = new Bundle(args.length);
        for (int i = 0; i < args.length; i++) {
            data.putSerializable("key" + i, (Serializable) args[i]);
        }
        message.setData(data);
        message.sendToTarget();
    }
}
