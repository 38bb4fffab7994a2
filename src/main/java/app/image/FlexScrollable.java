/*
 * Controls how a flex container scrolls: axes, scroll bars, fading edges and native mode,
 * programmatic scrolls to positions or edges, content size queries, and creating the scrolling
 * view it sits in.
 */
package app.image;

import android.view.ViewGroup;

/**
 * The scroll side of a flex container's view.
 */
public interface FlexScrollable {
    void setScrollAxisMode(int mode);

    void setHorizontalScrollBar(boolean enabled);

    void setVerticalScrollBar(boolean enabled);

    void setVerticalScrollFlag(boolean enabled);

    void setScrollable(boolean enabled);

    void setFadingEdge(boolean required);

    void scrollTo(long scrollX, long scrollY, boolean animated);

    int getContentHeight();

    int getContentWidth();

    void setChildListener(ViewStateListener listener);

    ViewGroup createScrollView();

    void scrollToStartEdge();

    void scrollToEndEdge();

    void scrollContainerTo(int x, int y);

    void setNativeScrollMode(boolean nativeScroll);
}
