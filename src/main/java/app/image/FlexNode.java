/*
 * A single callback through which a node lays out its own widget subtree.
 */
package app.image;

/**
 * A node that lays out a widget's subtree itself, set on its FlexLayoutParams.
 */
public interface FlexNode {
    void doLayout();
}
