/*
 * Gives the docking list the header position for any item by mapping the item to a section path,
 * and builds header views on demand. A template header gets a fresh clone bound to the header's
 * table on every call; a title header is built by createHeaderView.
 */
package app.image;

import android.view.View;

import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.vm.LuaTable;

/**
 * A segment's docked section headers: a title header's view, or a copy of the header template
 * bound to the header's data, in the header's skin.
 */
final class SectionHeaderCallbackImpl implements SectionHeaderCallback {
    private final SegmentedWidget widget;

    SectionHeaderCallbackImpl(SegmentedWidget widget) {
        this.widget = widget;
    }

    @Override
    public int headerPosition(int position) {
        int[] path = widget.sectionModel.positionToPath(position);
        // Row -1 addresses the section's header, so flatIndex gives the header's adapter position
        // for rows and headers alike.
        return path == null ? -1 : widget.sectionModel.flatIndex(path[0], -1);
    }

    @Override
    public View headerView(int headerPosition) {
        ItemRecord rec = widget.sectionModel.getItem(headerPosition);
        if (rec == null || rec.widget == null) {
            // A record with no template gets a view only when its data is a title string; a
            // table-backed header without a template gets none.
            return rec != null && rec.data instanceof String ? widget.createHeaderView(rec) : null;
        }
        ContainerWidget copy = (ContainerWidget) rec.widget.cloneForRow(widget);
        widget.bindWidgets(null, ((LuaTable) rec.data).map, copy);
        View view = copy.getWidget();
        Skin skin = widget.getSectionHeaderSkin((LuaTable) rec.data);
        if (skin != null) {
            view.setBackground(skin.toDrawable());
        }
        return view;
    }
}
