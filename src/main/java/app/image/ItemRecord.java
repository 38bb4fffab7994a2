/*
 * A mutable record that the segment's model keeps for each adapter item. When the adapter binds,
 * it reads the record's flags and skins, writes itemView back, and copies the animation tables
 * onto the row's holder.
 */
package app.image;

import android.view.View;

import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.vm.LuaTable;

/**
 * One adapter item of a segment: a row, a section header, or a header or footer row.
 */
final class ItemRecord {
    /** A row's table, a header's title or table; null for the refresh rows. */
    Object data;
    /** The template; null for title headers and refresh rows. */
    ContainerWidget widget;
    /** The index of the template (or view) in the segment's widget list: the adapter view type. */
    int widgetIndex;
    /**
     * Row clicks set and clear this flag; with retainSelection it makes the row show rowFocusSkin.
     */
    boolean selected;
    boolean isSection;
    boolean isHeaderRow;
    boolean isFooterRow;
    MetaInfo metaInfo;
    LuaTable accessibilityConfig;
    /** The change that last animated the row: 0 added, 1 removed, 2 replaced. */
    int changeType;
    /** The animation tables of the row's add, remove and replace. */
    LuaTable addAnimationData;
    LuaTable removeAnimationData;
    LuaTable replaceAnimationData;
    /** The view that the row is bound to; its tag is the view holder. */
    View itemView;
}
