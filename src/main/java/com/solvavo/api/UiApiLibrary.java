/*
 * Exposes kony.ui, whose only call here is alert, and builds the libraries for charts and flex
 * containers. FlexContainerMethods first checks that the first argument is a FlexContainerWidget.
 * It reads the remaining arguments through StreamUtil, so a missing or mistyped one raises a
 * LuaError naming the full call. Each call is then handed on to the container.
 */
package com.solvavo.api;

import com.solvavo.api.ui.LuaAlert;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import app.image.FlexContainerWidget;
import app.image.StreamUtil;

/**
 * The runtime's widget APIs that script libraries hand their calls on to. As a library it is the
 * kony.ui functions: of them this project holds only the alert (method 8).
 */
public class UiApiLibrary implements Library {
    /**
     * The null entries keep alert at index 8, the number that execute checks.
     */
    private static final String[] methodNames = {null, null, null, null, null, null, null, null, "alert"};

    @Override
    public String[] getMethods() {
        return methodNames;
    }

    @Override
    public String getNameSpace() {
        return "kony.ui";
    }

    /** 8: alert({message, alertType}, psp) shows the app's alert dialog. */
    @Override
    public Object[] execute(int method, Object[] args) {
        if (method == 8) {
            // The first argument must be a table; psp is never read.
            new LuaAlert((LuaTable) args[0]).show();
        }
        return null;
    }

    /** The chart component's methods of kony.ui.Chart2d3d; each takes the chart widget first. */
    public static Library getChartLibrary() {
        // A new library object is made on each call.
        return new ChartLibrary();
    }

    /** The methods of kony.ui.FlexContainer; each takes the container first. */
    public static Library getFlexContainerLibrary() {
        return new FlexContainerMethods();
    }

    static final class FlexContainerMethods implements Library {
        /**
         * The order of the names fixes the method numbers that execute switches on; for example
         * "removeAt" is 3.
         */
        private static final String[] methods = {"add", "addAt", "remove", "removeAt", "widgets", "replaceAt", "addAll",
                "removeAll", "setDefaultUnit", "forceLayout", "scrollToBeginning", "scrollToEnd", "scrollToWidget",
                "setContentOffset", "executeOnParent"};

        @Override
        public String[] getMethods() {
            return methods;
        }

        @Override
        public String getNameSpace() {
            return "kony.ui.FlexContainer";
        }

        /** A scroll side from the script (1 horizontal, 2 vertical, 3 both); both when none. */
        private static int side(Object[] args) {
            Object side = args.length > 1 ? StreamUtil.valueOfType(args[1], 1) : null;
            // A number or numeric string is truncated, so "2" gives 2; nil or a non-number gives
            // 3.
            return side == null ? 3 : ((Double) side).intValue();
        }

        @Override
        public Object[] execute(int method, Object[] args) {
            // The full name, for example "kony.ui.FlexContainer.addAt", goes into every error
            // message of the call.
            String call = "kony.ui.FlexContainer." + methods[method];
            Object target = StreamUtil.argument(args, 0, call);
            if (!(target instanceof FlexContainerWidget)) {
                throw new LuaError(100, "Error", "Invalid container passed to " + call);
            }
            FlexContainerWidget container = (FlexContainerWidget) target;
            switch (method) {
                case 0:
                    // add gets the whole argument array, with the container at index 0 and the
                    // widgets after it.
                    container.add(args);
                    return null;
                case 1:
                    // The widget may be any value; the index must convert to a number, and its
                    // fraction is dropped.
                    container.addAt(StreamUtil.argument(args, 1, call), StreamUtil.indexArgument(args, 2, call));
                    return null;
                case 2:
                    // The widget argument is cast without a check, so it must be a LuaWidget.
                    container.removeWidget((LuaWidget) StreamUtil.argument(args, 1, call), null);
                    return null;
                case 3:
                    // The container's result goes straight back to the script.
                    return container.removeChildAt(StreamUtil.indexArgument(args, 1, call));
                case 4:
                    return container.getChildrenArray();
                case 5:
                    return container.replaceWidgetAt(StreamUtil.argument(args, 1, call), StreamUtil.indexArgument(args, 2, call));
                case 6:
                    Object widgets = StreamUtil.argument(args, 1, call);
                    if (!(widgets instanceof LuaTable)) {
                        throw new LuaError(100, "Error", "Invalid type of widgets passed to " + call);
                    }
                    // Rebuilds the shape that add expects: a table of two widgets gives
                    // {container, w1, w2}.
                    Object[] all = new Object[((LuaTable) widgets).size() + 1];
                    all[0] = container;
                    System.arraycopy(((LuaTable) widgets).getArrayValues(), 0, all, 1, all.length - 1);
                    container.add(all);
                    return null;
                case 7:
                    container.removeAll();
                    return null;
                case 8:
                    // The unit value is passed on without conversion.
                    container.setDefaultUnitSize(StreamUtil.argument(args, 1, call));
                    return null;
                case 9:
                    container.forceLayout();
                    return null;
                case 10:
                    // side reads args[1], so scrollToBeginning(container) scrolls in both
                    // directions.
                    container.scrollToBeginning(side(args));
                    return null;
                case 11:
                    container.scrollToEnd(side(args));
                    return null;
                case 12:
                    // The second argument is optional and is passed on as null when absent.
                    container.scrollToWidget(StreamUtil.argument(args, 1, call), args.length > 2 ? args[2] : null);
                    return null;
                case 13:
                    container.setContentOffset(StreamUtil.argument(args, 1, call), args.length > 2 ? args[2] : null);
                    return null;
                case 14:
                    // Unlike the other methods, this passes the whole array on, container
                    // included.
                    FlexContainerWidget.invokeControllerCallback(args);
                    return null;
                default:
                    return null;
            }
        }
    }
}
