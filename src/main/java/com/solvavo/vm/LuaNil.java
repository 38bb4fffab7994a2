/*
 * A single serializable instance stands for nil; readResolve returns it after deserialization, so
 * identity checks against nil keep holding.
 */
package com.solvavo.vm;

import java.io.Serializable;

/**
 * The script value nil. A table answers it for a missing key.
 */
public final class LuaNil implements Serializable {
    public static final LuaNil nil = new LuaNil();

    private LuaNil() {
    }

    private Object readResolve() {
        return nil;
    }

    @Override
    public String toString() {
        return "nil";
    }
}
