/*
 * Callback through which a scrollable view reports which axes scroll or bounce, and is told when
 * scrolling starts, ends or resets on each axis.
 */
package app.image;

public interface ScrollEventListener {
    boolean isHorizontalBounce();

    boolean isHorizontalScrollable();

    boolean isVerticalBounce();

    boolean isVerticalScrollable();

    void onHorizontalEnd();

    void onHorizontalStart();

    void onScrollReset();

    void onVerticalEnd();

    void onVerticalStart();
}
