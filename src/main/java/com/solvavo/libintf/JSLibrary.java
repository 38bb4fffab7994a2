/*
 * Supplies defaults for a library with script classes: no nested classes, a null instance, and a
 * handle-taking factory that ignores the handle and calls the one-argument form.
 */
package com.solvavo.libintf;

/**
 * A library whose script classes the engine instantiates: createInstance builds the object that
 * execute later receives in args[0].
 */
public abstract class JSLibrary implements Library {
    public Library[] getClasses() {
        return null;
    }

    public Object createInstance(Object[] args) {
        return null;
    }

    public Object createInstance(Object[] args, long handle) {
        return createInstance(args);
    }
}
