/*
 * Dispatches script calls on image strip widgets to ImageStripWidget by method index. The index
 * follows the order of the methods array. Every call first checks that argument 0 is an
 * ImageStripWidget, then reads the rest of its arguments through StreamUtil. No call returns a
 * result to the script.
 */
package com.solvavo.api.ui;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import app.image.StreamUtil;

/**
 * kony.ui.ImageStrip: the item methods of an image strip widget; each takes the widget first.
 */
public final class ImageStripLibrary implements Library {
    private static final String[] methods = {"addItem", "insertItem", "removeAt", "removeAll", "setItemUrl", "refresh",
            "reload", "selectItem"};

    @Override
    public String[] getMethods() {
        return methods;
    }

    @Override
    public String getNameSpace() {
        return "kony.ui.ImageStrip";
    }

    @Override
    public Object[] execute(int method, Object[] args) {
        // The full script name is used in argument errors and in the invalid-widget error, for
        // example "kony.ui.ImageStrip.removeAt".
        String call = "kony.ui.ImageStrip." + methods[method];
        // A missing or wrong first argument raises LuaError code 100 before any method runs.
        if (!(StreamUtil.argument(args, 0, call) instanceof ImageStripWidget)) {
            throw new LuaError(100, "Error", "Invalid widget passed to " + call);
        }
        ImageStripWidget strip = (ImageStripWidget) args[0];
        switch (method) {
            case 0:
                strip.addItem(StreamUtil.argument(args, 1, call));
                break;
            case 1:
                strip.insertItem(StreamUtil.argument(args, 1, call), StreamUtil.indexArgument(args, 2, call));
                break;
            case 2:
                strip.removeAt(StreamUtil.indexArgument(args, 1, call));
                break;
            case 3:
                // removeAll replaces the data list with a new empty table through setTable. On a
                // built strip, that clears the strip on the UI thread.
                strip.setTable(ImageStripWidget.DATA, new LuaTable());
                break;
            case 4:
                strip.setItemUrl((String) StreamUtil.valueOfType(StreamUtil.argument(args, 1, call), 2), StreamUtil.indexArgument(args, 2, call));
                break;
            case 5:
                strip.refresh();
                break;
            case 6:
                strip.reload();
                break;
            // The default case handles index 7, selectItem. The index is stored as a double, as
            // script numbers are, and setTable applies it.
            default:
                strip.setTable(WidgetStates.SELECTED_INDEX, (double) StreamUtil.indexArgument(args, 1, call));
                break;
        }
        return null;
    }
}
