/*
 * Drag callbacks carry adapter positions; canMove answers whether the row at a position may be
 * dragged.
 */
package app.image;

/**
 * Told of a row's drag: phase 0 when it starts (to is -1), 1 on each move, 2 on the drop.
 */
interface ItemMoveListener {
    boolean canMove(int position);

    void notifyDragEvent(int phase, int from, int to);

    void notifyMoveEvent(int phase, int from, int to);
}
