/*
 * An unchecked exception carrying an int code and an optional name; the two-argument constructor
 * takes the message first and leaves the name null.
 */
package com.solvavo.vm;

/**
 * A script error: the engine raises it in the script with its code, name and message.
 */
public class LuaError extends RuntimeException {
    public final int code;
    public final String name;

    public LuaError(int code, String name, String message) {
        super(message);
        this.code = code;
        this.name = name;
    }

    public LuaError(String message, int code) {
        this(code, null, message);
    }
}
