/*
 * Exposes segment operations to scripts, with each method number an index into the methods array.
 * execute posts each call to the UI thread through a SyncRunnable and blocks until it has run. The
 * result comes back through a one-element array the lambda can write to. call checks that the
 * first argument is a segment, picks the flat or sectioned form by counting arguments, validates
 * tables and indexes through StreamUtil, and forwards to the SegmentedWidget.
 */
package app.image;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.SyncRunnable;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

/**
 * kony.ui.SegmentedUI2: the segment's methods for scripts, each taking the segment first. They run
 * on the UI thread, and the caller waits for them. The index forms of addDataAt, setDataAt and
 * removeAt take a section index after the row index; without one the index counts the rows of all
 * sections.
 */
public final class SegmentedUILibrary implements Library {
    /**
     * The order fixes the numbers that call switches on (0 is setData, 4 is removeAt, 15 is
     * addFooterTemplates), so reordering changes which operation a number runs.
     */
    private static final String[] methods = {"setData", "addAll", "addDataAt", "setDataAt", "removeAt", "removeAll",
            "addSectionAt", "setSectionAt", "removeSectionAt", "removeRowsInRange", "animateRows", "setAnimations",
            "getFirstVisibleRow", "getLastVisibleRow", "addHeaderTemplates", "addFooterTemplates"};

    @Override
    public String[] getMethods() {
        return methods;
    }

    @Override
    public String getNameSpace() {
        return "kony.ui.SegmentedUI2";
    }

    @Override
    public Object[] execute(int method, Object[] args) {
        // A lambda cannot assign a local variable, so the result travels through this array slot.
        Object[][] result = new Object[1][];
        SyncRunnable call = new SyncRunnable(() -> result[0] = call(method, args));
        KonyMain.postOnUiThread(call);
        call.waitUntilDone();
        return result[0];
    }

    private static LuaTable table(Object[] args, int index, String name) {
        // A value that is present but is not a table raises LuaError 100 naming the method.
        Object table = StreamUtil.argument(args, index, name);
        if (!(table instanceof LuaTable)) {
            throw new LuaError(100, "Error", "Invalid type of data passed to " + name);
        }
        return (LuaTable) table;
    }

    /** The optional animation table at the index. */
    private static Object animation(Object[] args, int index) {
        // Missing trailing arguments mean no animation; a value of any type is passed on as it is.
        return args.length > index ? args[index] : null;
    }

    private static Object[] call(int method, Object[] args) {
        String name = "kony.ui.SegmentedUI2." + methods[method];
        // Every method needs the segment as its first argument; args[0] is read again below, after
        // this check.
        if (!(StreamUtil.argument(args, 0, name) instanceof SegmentedWidget)) {
            throw new LuaError(100, "Error", "Invalid segment passed to " + name);
        }
        SegmentedWidget segment = (SegmentedWidget) args[0];
        // The form is chosen by argument count. removeAt is flat with at most 2 arguments
        // (segment, index); the others are flat with at most 3 (segment, row, index). For example,
        // addDataAt(seg, row, 2) is flat, while addDataAt(seg, row, 2, 0) is sectioned.
        boolean flat = args.length <= (method == 4 ? 2 : 3);
        switch (method) {
            case 0:
                // Only setData accepts a missing or non-table data argument, passing null instead
                // of raising an error.
                segment.setData(args.length > 1 && args[1] instanceof LuaTable ? (LuaTable) args[1] : null, animation(args, 2));
                return null;
            case 1:
                segment.addAll(table(args, 1, name), animation(args, 2));
                return null;
            case 2:
                if (flat) {
                    segment.addDataAt(table(args, 1, name), StreamUtil.indexArgument(args, 2, name));
                } else {
                    // In the sectioned form the section index is argument 3 and the animation
                    // argument 4.
                    segment.addDataAt(table(args, 1, name), StreamUtil.indexArgument(args, 2, name), StreamUtil.indexArgument(args, 3, name), animation(args, 4));
                }
                return null;
            case 3:
                if (flat) {
                    segment.setDataAt(table(args, 1, name), StreamUtil.indexArgument(args, 2, name));
                } else {
                    segment.setDataAt(table(args, 1, name), StreamUtil.indexArgument(args, 2, name), StreamUtil.indexArgument(args, 3, name), animation(args, 4));
                }
                return null;
            case 4:
                if (flat) {
                    segment.removeAt(StreamUtil.indexArgument(args, 1, name));
                } else {
                    segment.removeAt(StreamUtil.indexArgument(args, 1, name), StreamUtil.indexArgument(args, 2, name), animation(args, 3));
                }
                return null;
            case 5:
                segment.removeAll(animation(args, 1));
                return null;
            case 6:
                segment.addSectionAt(table(args, 1, name), StreamUtil.indexArgument(args, 2, name), animation(args, 3));
                return null;
            case 7:
                segment.setSectionAt(table(args, 1, name), StreamUtil.indexArgument(args, 2, name), animation(args, 3));
                return null;
            case 8:
                segment.removeSectionAt(StreamUtil.indexArgument(args, 1, name), animation(args, 2));
                return null;
            case 9:
                // The row count becomes a Lua number for the script.
                return new Object[]{StreamUtil.toLuaNumber(segment.removeRowsInRange(args))};
            case 10:
                segment.animateRows(args);
                return null;
            case 11:
                segment.setAnimations(args);
                return null;
            case 12:
                // The visible-row getters hand back the table as it is, null included.
                return new Object[]{segment.getFirstVisibleRow()};
            case 13:
                return new Object[]{segment.getLastVisibleRow()};
            case 14:
                // Header and footer templates take only the table's list part.
                segment.addHeaderTemplates(table(args, 1, name).list);
                return null;
            // Numbers past 15 never get here, because the methods[method] lookup for the name
            // throws first.
            default:
                segment.addFooterTemplates(table(args, 1, name).list);
                return null;
        }
    }
}
