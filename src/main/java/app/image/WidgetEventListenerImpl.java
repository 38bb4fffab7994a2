/*
 * Finds the row of an event's widget from the RecyclerView view holder stored as the tag of its
 * view. The holder's adapter position goes through the segment's section model to become a section
 * and row path. That path is then turned into the script's context table.
 */
package app.image;

import android.support.v7.widget.RecyclerView;

import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.WidgetEventListener;
import com.solvavo.vm.LuaTable;

/**
 * Gives the events of the widgets in a segment's rows the context of their row, from the row's
 * view holder.
 */
final class WidgetEventListenerImpl implements WidgetEventListener {
    private final SegmentedWidget widget;

    WidgetEventListenerImpl(SegmentedWidget widget) {
        this.widget = widget;
    }

    @Override
    public LuaTable getRowContext(ContainerWidget rowWidget) {
        Object holder = rowWidget.widgetView == null ? null : rowWidget.widgetView.getTag();
        // A row widget without a view, or whose tag is not a view holder, yields no context.
        if (!(holder instanceof RecyclerView.ViewHolder)) {
            return null;
        }
        return rowContext(widget.sectionModel.positionToPath(((RecyclerView.ViewHolder) holder).getAdapterPosition()));
    }

    /** {sectionIndex, rowIndex} of a section and row, as the script counts them; null for none. */
    static LuaTable rowContext(int[] path) {
        if (path == null) {
            return null;
        }
        LuaTable context = new LuaTable();
        context.setTable(SegmentedWidget.sectionIndexKey, StreamUtil.toLuaNumber(StreamUtil.toIndex(path[0], 1)));
        // toIndex leaves indexes unchanged, so path {1, 3} becomes sectionIndex 1 and rowIndex 3.
        context.setTable(SegmentedWidget.rowIndexKey, StreamUtil.toLuaNumber(StreamUtil.toIndex(path[1], 1)));
        return context;
    }
}
