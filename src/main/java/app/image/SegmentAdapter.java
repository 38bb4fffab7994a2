/*
 * Adapts the section model to a RecyclerView. The item count and view types come from the model. A
 * view type is a template index, which getKeyedItem turns back into a pattern record when a holder
 * is created. Binding stores the view and holder on the record and in the view's tag, binds the
 * template data, applies a cached skin drawable, and sets clickability. Clicks update the model's
 * selection fields before the script callback is posted. Template copies are kept until release
 * cleans them up.
 */
package app.image;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.WeakHashMap;

/**
 * A segment's rows for its list. A row or header with a template is a copy of the template bound
 * to its data; a title header is a text view; the refresh rows are the list's own views. Rows
 * take their skins from the model (a selected row keeps rowFocusSkin under retainSelection, then
 * the row's own skin, alternate rows alternateRowSkin, then rowSkin; pressedSkin while pressed).
 * A click on a clickable row selects it as selectionBehavior says (2 toggles) and posts onRowClick
 * with the segment, the section index and the row index.
 */
final class SegmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private final SegmentedWidget widget;
    private final SectionModel model;
    private final LuaWidget owner;
    /**
     * The skins (base and pressed) that each item view shows, with their drawable. Binding may
     * reset a row's own background, so each bind sets the drawable again.
     */
    private final WeakHashMap<View, Object[]> shownSkins = new WeakHashMap<>();
    /** The template copies that the rows show. */
    private final ArrayList<ContainerWidget> copies = new ArrayList<>();

    SegmentAdapter(SegmentedWidget widget, SectionModel model, LuaWidget owner) {
        this.widget = widget;
        this.model = model;
        this.owner = owner;
    }

    @Override
    public int getItemCount() {
        return model.recount();
    }

    @Override
    public int getItemViewType(int position) {
        return model.getItemType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the record's widgetIndex, so the record of that type serves as the pattern
        // for every holder of the type.
        ItemRecord rec = model.getKeyedItem(viewType);
        if (rec.widget != null) {
            // Each holder gets its own clone of the template, and this adapter keeps it until
            // release.
            ContainerWidget copy = (ContainerWidget) rec.widget.cloneForRow(owner);
            copies.add(copy);
            return new RowViewHolder(copy);
        }
        // Refresh rows use the list's own header and footer views. Any other item without a
        // template becomes a title header view, and its text is filled in at bind.
        return new AnimatableViewHolder(rec.isHeaderRow ? widget.recyclerView.getHeaderView()
                : rec.isFooterRow ? widget.recyclerView.getFooterView() : widget.createHeaderView(null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemRecord rec = model.getItem(position);
        View view = holder.itemView;
        // Storing the view and the holder lets the record lead to its view, and the click handler
        // find the holder from the view.
        rec.itemView = view;
        view.setTag(holder);
        if (holder instanceof RowViewHolder) {
            RowViewHolder row = (RowViewHolder) holder;
            if (rec.data instanceof LuaTable) {
                widget.bindWidgets(row, ((LuaTable) rec.data).map, rec.widget);
            }
            row.addAnimationData = rec.addAnimationData;
            row.removeAnimationData = rec.removeAnimationData;
            row.replaceAnimationData = rec.replaceAnimationData;
            // Cleared because a recycled holder may still carry the removal path of a row it
            // showed before.
            row.positionInfo = null;
        } else if (rec.data instanceof String) {
            ((TextView) view).setText((String) rec.data);
            view.setContentDescription(widget.contentDescription(rec.accessibilityConfig, (String) rec.data));
        }
        ((AnimatableViewHolder) holder).addAnimationKind = rec.changeType;
        if (rec.data instanceof LuaTable) {
            // Only table-backed items get skins, and section headers never get the pressed skin.
            applySkin(view, skinOf(rec, position), rec.isSection ? null : model.pressedSkin);
        }
        // Headers, refresh rows and title items are never clickable; a row is clickable unless its
        // metainfo says otherwise.
        boolean clickable = !rec.isSection && rec.data instanceof LuaTable && (rec.metaInfo == null || rec.metaInfo.clickable);
        view.setOnClickListener(clickable ? this : null);
        view.setClickable(clickable);
    }

    private Skin skinOf(ItemRecord rec, int position) {
        Skin own = rec.metaInfo != null ? rec.metaInfo.skin : null;
        if (rec.isSection) {
            return own != null ? own : model.sectionHeaderSkin;
        }
        int[] path = model.positionToPath(position);
        // The order is: the focus skin for a retained selection, then the row's own skin, then the
        // alternating or default skin. With alternateRowSkin set, rows 1, 3 and 5 (counted from 0)
        // of each section get it, because the row index restarts in every section.
        if (rec.selected && model.retainSelection && model.rowFocusSkin != null) {
            return model.rowFocusSkin;
        } else if (own != null) {
            return own;
        }
        return model.alternateRowSkin != null && path != null && path[1] % 2 == 1 ? model.alternateRowSkin : model.rowSkin;
    }

    private void applySkin(View view, Skin skin, Skin pressed) {
        // The skin pair is the cache key. List equality compares both skins, so a rebind with the
        // same skins reuses the cached drawable.
        Object key = skin == null && pressed == null ? null : Arrays.asList(skin, pressed);
        Object[] shown = shownSkins.get(view);
        if (key == null) {
            // Only a view that had a cached skin has its background cleared; backgrounds set
            // elsewhere are left alone.
            if (shown != null) {
                shownSkins.remove(view);
                view.setBackground(null);
            }
            return;
        }
        // After resetRowSkins, shown[0] is null, so the key never matches and the drawable is
        // rebuilt.
        if (shown == null || !key.equals(shown[0])) {
            Drawable background = skin == null ? null : skin.toDrawable();
            if (pressed != null) {
                StateListDrawable states = new StateListDrawable();
                // The pressed state goes first because StateListDrawable uses the first match, and
                // the empty state set matches every state, so it must come last.
                states.addState(new int[]{android.R.attr.state_pressed}, pressed.toDrawable());
                if (background != null) {
                    states.addState(new int[0], background);
                }
                background = states;
            }
            shown = new Object[]{key, background};
            shownSkins.put(view, shown);
        }
        view.setBackground((Drawable) shown[1]);
    }

    @Override
    public void onClick(View view) {
        // The tag was set at bind time; getAdapterPosition gives the holder's current position
        // even after moves.
        int position = ((RecyclerView.ViewHolder) view.getTag()).getAdapterPosition();
        int[] path = model.positionToPath(position);
        // Clicks on headers (row -1) and on positions with no path are ignored.
        if (path == null || path[1] == -1) {
            return;
        }
        ItemRecord rec = model.getItem(position);
        // Behaviour 2 toggles each row freely, which allows many selections. Any other value keeps
        // a single selected record, deselecting and redrawing the previous one.
        if (model.selectionBehavior == 2) {
            rec.selected = !rec.selected;
        } else {
            if (model.selectedItem != null && model.selectedItem != rec) {
                model.selectedItem.selected = false;
                notifyItemChanged(model.indexOf(model.selectedItem));
            }
            rec.selected = true;
            model.selectedItem = rec;
        }
        model.selectedSection = path[0];
        model.selectedRow = path[1];
        notifyItemChanged(position);
        LuaWidget.postCallback(widget.getProperty(SegmentedWidget.onRowClickKey), widget,
                StreamUtil.toLuaNumber(StreamUtil.toIndex(path[0], 1)), StreamUtil.toLuaNumber(StreamUtil.toIndex(path[1], 1)));
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // animationHost is optional; when present, it learns when each holder appears and
        // disappears.
        if (widget.animationHost != null) {
            widget.animationHost.onRowDisplayed(holder, true);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (widget.animationHost != null) {
            widget.animationHost.onRowDisplayed(holder, false);
        }
    }

    void notifyRowChanged(int section, int row, int count) {
        // flatIndex returns -1 for a path that is not in the model, and then no notification is
        // sent.
        int position = model.flatIndex(section, row);
        if (position != -1) {
            notifyItemRangeChanged(position, count);
        }
    }

    void notifyRowInserted(int section, int row, int count) {
        int position = model.flatIndex(section, row);
        if (position != -1) {
            notifyItemRangeInserted(position, count);
        }
    }

    void notifyRangeRemoved(int position, int count) {
        notifyItemRangeRemoved(position, count);
    }

    /** The row skins changed: each view makes its drawable again at its next bind. */
    void resetRowSkins() {
        // Each view keeps its entry, but the entry is blanked, so the next applySkin finds no
        // matching key and builds a new drawable.
        shownSkins.replaceAll((view, shown) -> new Object[2]);
    }

    void resetAlternateRowSkins() {
        // Alternate skins live in the same cache, so a full reset covers them.
        resetRowSkins();
    }

    /** Drops what is kept between binds, so every row is bound afresh. */
    void clearCache() {
        resetRowSkins();
    }

    /** Releases the template copies and their views. */
    void release() {
        for (ContainerWidget copy : copies) {
            // Cleans every clone made in onCreateViewHolder, whether or not it is still on screen.
            copy.cleanup();
        }
        copies.clear();
        shownSkins.clear();
    }
}
