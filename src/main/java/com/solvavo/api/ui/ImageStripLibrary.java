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

    private static Object arg(Object[] args, int index, int method) {
        if (args == null || args.length <= index) {
            throw new LuaError(101, "Error", "Invalid number of arguments to kony.ui.ImageStrip." + methods[method]);
        }
        return args[index];
    }

    private static int index(Object[] args, int position, int method) {
        Object index = StreamUtil.valueOfType(arg(args, position, method), 1);
        if (index == null) {
            throw new LuaError(100, "Error", "Invalid type of index passed to kony.ui.ImageStrip." + methods[method]);
        }
        return ((Double) index).intValue();
    }

    @Override
    public Object[] execute(int method, Object[] args) {
        if (!(arg(args, 0, method) instanceof ImageStripWidget)) {
            throw new LuaError(100, "Error", "Invalid widget passed to kony.ui.ImageStrip." + methods[method]);
        }
        ImageStripWidget strip = (ImageStripWidget) args[0];
        switch (method) {
            case 0:
                strip.addItem(arg(args, 1, method));
                break;
            case 1:
                strip.insertItem(arg(args, 1, method), index(args, 2, method));
                break;
            case 2:
                strip.removeAt(index(args, 1, method));
                break;
            case 3:
                strip.setTable(ImageStripWidget.DATA, new LuaTable());
                break;
            case 4:
                strip.setItemUrl((String) StreamUtil.valueOfType(arg(args, 1, method), 2), index(args, 2, method));
                break;
            case 5:
                strip.refresh();
                break;
            case 6:
                strip.reload();
                break;
            default:
                strip.setTable(WidgetStates.SELECTED_INDEX, (double) index(args, 1, method));
                break;
        }
        return null;
    }
}
