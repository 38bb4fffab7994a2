/*
 * The per-row state that the segment's item animator works from. It holds the add, replace and
 * remove animation tables, read by AddAnimationStarter and the remove starter, and the widget they
 * run on. addAnimationKind chooses whether AddAnimationStarter uses addAnimation or
 * replaceAnimation.
 */
package app.image;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

/**
 * A segment item's holder as the item animator sees it: the animations of its add (kind 0) or
 * replace (kind 2) and of its removal ({definition, config, callbacks} tables), and the widget
 * that they animate.
 */
public class AnimatableViewHolder extends RecyclerView.ViewHolder {
    /**
     * 0 selects addAnimation; any other value selects replaceAnimation.
     */
    int addAnimationKind;
    Object addAnimation;
    Object replaceAnimation;
    LuaTable removeAnimation;
    LuaWidget animationTarget;

    AnimatableViewHolder(View itemView) {
        super(itemView);
    }
}
