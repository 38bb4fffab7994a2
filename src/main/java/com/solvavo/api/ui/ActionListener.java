/*
 * Implementers store each reported key and value back into the widget's table.
 */
package com.solvavo.api.ui;

/**
 * Receives the values that a native view measures or changes, to keep them in the widget's table.
 */
public interface ActionListener {
    void updateState(String key, Object value);
}
