/*
 * Declares a library's method names, its namespace and the call that runs a method by its index.
 */
package com.solvavo.libintf;

/**
 * A script library: the engine calls execute with the position of a name in getMethods().
 */
public interface Library {
    String[] getMethods();

    Object[] execute(int methodIndex, Object[] args);

    String getNameSpace();
}
