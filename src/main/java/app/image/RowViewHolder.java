/*
 * Wraps a row's template copy: the copy's view becomes itemView and the copy itself is the
 * animation target. SegmentAdapter refreshes the animation tables and clears positionInfo on each
 * bind.
 */
package app.image;

import android.view.View;

import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.vm.LuaTable;

/**
 * The holder of a templated row or header: the template's copy whose view it holds, the row's
 * animation tables as the segment records them, and the {sectionIndex, rowIndex} of a row being
 * removed.
 */
final class RowViewHolder extends AnimatableViewHolder {
    final ContainerWidget hostWidget;
    LuaTable addAnimationData;
    LuaTable removeAnimationData;
    LuaTable replaceAnimationData;
    LuaTable positionInfo;

    RowViewHolder(ContainerWidget hostWidget) {
        super(hostWidget.getWidget());
        this.hostWidget = hostWidget;
        animationTarget = hostWidget;
    }
}
