package com.solvavo.api;

import com.solvavo.api.ui.LuaAlert;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import app.image.FlexContainer2;
import app.image.StreamUtil;

/**
 * The runtime's widget APIs that script libraries hand their calls on to. As a library it is the
 * kony.ui functions: of them this project holds only the alert (method 8).
 */
public class UiApiLibrary implements Library {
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
            new LuaAlert((LuaTable) args[0]).show();
        }
        return null;
    }

    /** The chart component's methods of kony.ui.Chart2d3d; each takes the chart widget first. */
    public static Library getChartLibrary() {
        return new ChartLibrary();
    }

    /** The methods of kony.ui.FlexContainer; each takes the container first. */
    public static Library getFlexContainerLibrary() {
        return new FlexContainerMethods();
    }

    static final class FlexContainerMethods implements Library {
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

        private static Object arg(Object[] args, int index, String method) {
            if (args == null || args.length <= index) {
                throw new LuaError(101, "Error", "Invalid number of arguments to kony.ui.FlexContainer." + method);
            }
            return args[index];
        }

        private static int index(Object[] args, int position, String method) {
            Object index = StreamUtil.valueOfType(arg(args, position, method), 1);
            if (index == null) {
                throw new LuaError(100, "Error", "Invalid type of index passed to kony.ui.FlexContainer." + method);
            }
            return ((Double) index).intValue();
        }

        /** A scroll side from the script (1 horizontal, 2 vertical, 3 both); both when none. */
        private static int side(Object[] args) {
            Object side = args.length > 1 ? StreamUtil.valueOfType(args[1], 1) : null;
            return side == null ? 3 : ((Double) side).intValue();
        }

        @Override
        public Object[] execute(int method, Object[] args) {
            Object target = arg(args, 0, methods[method]);
            if (!(target instanceof FlexContainer2)) {
                throw new LuaError(100, "Error", "Invalid container passed to kony.ui.FlexContainer." + methods[method]);
            }
            FlexContainer2 container = (FlexContainer2) target;
            switch (method) {
                case 0:
                    container.add(args);
                    return null;
                case 1:
                    container.addAt(arg(args, 1, "addAt"), index(args, 2, "addAt"));
                    return null;
                case 2:
                    container.i((LuaWidget) arg(args, 1, "remove"), null);
                    return null;
                case 3:
                    return container.removeChildAt(index(args, 1, "removeAt"));
                case 4:
                    return container.getChildrenArray();
                case 5:
                    return container.replaceWidgetAt(arg(args, 1, "replaceAt"), index(args, 2, "replaceAt"));
                case 6:
                    Object widgets = arg(args, 1, "addAll");
                    if (!(widgets instanceof LuaTable)) {
                        throw new LuaError(100, "Error", "Invalid type of widgets passed to kony.ui.FlexContainer.addAll");
                    }
                    Object[] all = new Object[((LuaTable) widgets).size() + 1];
                    all[0] = container;
                    System.arraycopy(((LuaTable) widgets).getArrayValues(), 0, all, 1, all.length - 1);
                    container.add(all);
                    return null;
                case 7:
                    container.removeAll();
                    return null;
                case 8:
                    container.setDefaultUnitSize(arg(args, 1, "setDefaultUnit"));
                    return null;
                case 9:
                    container.forceLayout();
                    return null;
                case 10:
                    container.setHorizontalAlignment(side(args));
                    return null;
                case 11:
                    container.setVerticalAlignment(side(args));
                    return null;
                case 12:
                    container.setFocusWidget(arg(args, 1, "scrollToWidget"), args.length > 2 ? args[2] : null);
                    return null;
                case 13:
                    container.setContentOffsetValue(arg(args, 1, "setContentOffset"), args.length > 2 ? args[2] : null);
                    return null;
                case 14:
                    FlexContainer2.invokeControllerCallback(args);
                    return null;
                default:
                    return null;
            }
        }
    }
}
