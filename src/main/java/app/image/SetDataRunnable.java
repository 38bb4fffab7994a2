/*
 * Carries a segment and a new data value to the UI thread; any value that is not a table, nil
 * included, clears the data.
 */
package app.image;

import com.solvavo.vm.LuaTable;

/**
 * Sets a segment's data (the "data" property) on the UI thread; nil clears it.
 */
final class SetDataRunnable implements Runnable {
    private final SegmentedWidget widget;
    private final Object value;

    SetDataRunnable(SegmentedWidget widget, Object value) {
        this.widget = widget;
        this.value = value;
    }

    @Override
    public void run() {
        widget.setData(value instanceof LuaTable ? (LuaTable) value : null, null);
    }
}
