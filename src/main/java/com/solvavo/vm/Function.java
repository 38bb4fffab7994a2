package com.solvavo.vm;

/**
 * A script function handed to the runtime by the script engine.
 */
public abstract class Function {
    private boolean flag;

    /** Runs the script function with the given arguments and returns its results. */
    public abstract Object[] execute(Object[] args) throws Exception;

    /** Keeps the flag that a caller sets before the call (FlexContainer2 before addWidgets). */
    public void bH(boolean flag) {
        this.flag = flag;
    }
}
