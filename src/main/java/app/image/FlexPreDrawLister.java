/*
 * Defers a container's stored scroll request until the view tree is about to draw, then replays it
 * once and unregisters itself.
 */
package app.image;

import android.view.ViewTreeObserver;

/**
 * Replays a container's last scroll request once its view has been laid out, then removes
 * itself.
 */
final class FlexPreDrawLister implements ViewTreeObserver.OnPreDrawListener {
    private final FlexContainer container;

    FlexPreDrawLister(FlexContainer container) {
        this.container = container;
    }

    @Override
    public boolean onPreDraw() {
        // While the first layout is still pending, the listener stays registered and lets the draw
        // proceed, so the scroll waits for a later frame.
        if (container.firstLayout) {
            return true;
        }
        // The kind decides which stored fields are read; any other kind only removes the listener.
        switch (container.pendingScrollKind) {
            case 1:
                container.scrollToStart(container.pendingScrollValue);
                break;
            case 2:
                container.scrollToEnd(container.pendingScrollValue);
                break;
            case 3:
                container.scrollToChild(container.scrollTargetView, container.smoothScroll);
                break;
            case 4:
                container.scrollTo(container.scrollXValue, container.scrollYValue, container.animatedScrollFlag);
                break;
            default:
                break;
        }
        // Removing after the scroll means each request is replayed only once.
        container.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }
}
