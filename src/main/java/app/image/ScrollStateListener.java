/*
 * Callback that TouchGestureTracker drives. It supplies the pointer count, the scroll offset and
 * whether each axis can scroll, and it receives distances, numbered state changes, releases and
 * resets for each axis.
 */
package app.image;

public interface ScrollStateListener {
    boolean canScrollHorizontally();

    boolean canScrollVertically();

    int getPointerCount();

    int getScrollOffset();

    void onHorizontalEnd();

    void onHorizontalRelease();

    void onHorizontalScroll(int distance);

    void onHorizontalStateChanged(int state);

    void onVerticalEnd();

    void onVerticalRelease();

    void onVerticalScroll(int distance);

    void onVerticalStateChanged(int state);

    void resetHorizontalState();

    void resetVerticalState();
}
