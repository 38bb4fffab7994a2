package com.solvavo.vm;

/**
 * A script-engine object handed to KonyMain.getResourceManager().flushCaches(j); the runtime's own callers pass null.
 */
public class j {
}
