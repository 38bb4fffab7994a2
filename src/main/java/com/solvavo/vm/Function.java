package com.solvavo.vm;

/**
 * A script function handed to the runtime by the script engine.
 */
public abstract class Function {
    /** Runs the script function with the given arguments and returns its results. */
    public abstract Object[] execute(Object[] args) throws Exception;

    /** The flag that FlexContainerWidget sets before addWidgets; nothing in the runtime reads it. */
    public void bH(boolean flag) {
    }
}
