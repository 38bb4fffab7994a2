/*
 * A single serializable instance stands for null; readResolve returns it after deserialization, so
 * identity checks against jsNull keep holding.
 */
package com.solvavo.vm;

import java.io.Serializable;

/**
 * The JavaScript value null, kept apart from LuaNil.nil.
 */
public final class JSNull implements Serializable {
    public static final JSNull jsNull = new JSNull();

    private JSNull() {
    }

    private Object readResolve() {
        return jsNull;
    }

    @Override
    public String toString() {
        return "null";
    }
}
