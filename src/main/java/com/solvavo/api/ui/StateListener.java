/*
 * Single-method callback, so a lambda can serve as a strip's listener.
 */
package com.solvavo.api.ui;

/**
 * Told when a strip reaches its first or last item.
 */
public interface StateListener {
    void onEdgeReached(boolean atStart);
}
