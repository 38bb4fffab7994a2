package com.solvavo.api.ui;

/**
 * A box container that lays out its children by weight; a flex container never takes one as a
 * child.
 */
public abstract class BoxWidget extends ContainerWidget {
    /** Lays the weighted children out again after a child's weight changed. */
    public abstract void relayoutWeightedChildren();

    /** The box's height in percent. */
    public abstract float getHeightPercent();
}
