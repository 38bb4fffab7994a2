/*
 * Stores a value edited inside a segment row back into that row's data table. The row holder is
 * found through the item view's tag, and its adapter position gives the ItemRecord from the
 * widget's section model. The value is stored under the holder's dataKey.
 */
package app.image;

import android.support.v7.widget.RecyclerView;

import com.solvavo.vm.LuaTable;

/**
 * Writes a value that a widget in a segment row edited into the row's data, under the widget's
 * data key.
 */
final class DataChangeListenerImpl implements DataChangeListener {
    private final SegmentedWidget widget;

    DataChangeListenerImpl(SegmentedWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onDataChanged(WidgetDataChangeHolder holder, Object value) {
        // The item view's tag must be the row's ViewHolder; without it the edit is ignored.
        Object tag = holder == null ? null : holder.itemView.getTag();
        if (!(tag instanceof RecyclerView.ViewHolder)) {
            return;
        }
        ItemRecord rec = widget.sectionModel.getItem(((RecyclerView.ViewHolder) tag).getAdapterPosition());
        // Only table data can take a keyed value; other data leaves the edit unstored.
        if (rec != null && rec.data instanceof LuaTable) {
            ((LuaTable) rec.data).setTable(holder.dataKey, value);
        }
    }
}
