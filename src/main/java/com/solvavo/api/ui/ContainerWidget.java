/*
 * Keeps the container's model (child lists and id entries) apart from its native views. Removal
 * updates the model at once and changes views only on the UI thread, and only once the view has
 * been built. getChildWidgets merges both lists for callers that walk the tree.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;

/**
 * A container widget: its direct children in childWidgets, in order, and the descendants registered
 * through it in descendantWidgets. Each child is also kept under its id in the container's table.
 */
public abstract class ContainerWidget extends LuaWidget {
    /**
     * The direct children are in display order.
     */
    public ArrayList childWidgets = new ArrayList();
    /**
     * These are widgets registered through this container while not yet attached; getChildWidgets
     * reports them with the children.
     */
    public ArrayList descendantWidgets = new ArrayList();

    protected ContainerWidget() {
    }

    protected ContainerWidget(int listSize, int hashSize, float loadFactor, boolean flag) {
        super(listSize, hashSize, loadFactor, flag);
    }

    protected ContainerWidget(LuaTable properties, WidgetType type) {
        super(properties, type);
    }

    /** Marks the container as a segment template (101 row, 100 section header); no container here reads the mark. */
    public void setTemplateKind(int kind) {
    }

    /** Registers added widgets under their ids; those not yet attached also go to descendantWidgets. */
    public void registerWidgets(Object[] widgets, boolean alreadyAttached) {
        for (Object widget : widgets) {
            // Non-widgets and the container itself are skipped, so a container never lists itself
            // as its own child.
            if (widget instanceof LuaWidget && widget != this) {
                putChildWidget(((LuaWidget) widget).getID(), widget);
                if (!alreadyAttached) {
                    descendantWidgets.add(widget);
                }
            }
        }
    }

    /** Removes a child: from the lists now, and its view on the UI thread when there is one. */
    public void removeWidget(final LuaWidget widget, final Object options) {
        removeFromModel(widget);
        // KONY_WIDGET_RESTORE marks a built view. Before that there is no view to detach and no
        // cleanup is run here.
        if (widgetState == KONY_WIDGET_RESTORE) {
            KonyMain.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeFromView(widget, options);
                }
            });
        }
    }

    /** Removes a child from the lists. */
    protected void removeFromModel(Object widget) {
        childWidgets.remove(widget);
        // Null is stored under the child's id so the container's table no longer leads to it.
        putChildWidget(((LuaWidget) widget).getID(), null);
    }

    /** Removes a child's view and drops it. */
    protected void removeFromView(Object widget, Object options) {
        View view = ((LuaWidget) widget).widgetView;
        // The view is detached only when its parent is a ViewGroup, but cleanup always runs.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        ((LuaWidget) widget).cleanup();
    }

    /** A copy for a segment row. */
    public LuaWidget cloneForRow(LuaWidget owner) {
        return clone(null);
    }

    @Override
    public ArrayList getChildWidgets() {
        // A new list is built on each call, so callers may change it without touching the
        // container. Direct children come first, then the descendants.
        ArrayList children = new ArrayList(childWidgets);
        children.addAll(descendantWidgets);
        return children;
    }
}
