package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

/**
 * The listener of the widgets in a segment's rows: it gives their events the context of the row
 * that they are in.
 */
public interface WidgetEventListener {
    /** The context of the row that rowWidget shows: {sectionIndex, rowIndex}, or null. */
    LuaTable getRowContext(ContainerWidget rowWidget);
}
