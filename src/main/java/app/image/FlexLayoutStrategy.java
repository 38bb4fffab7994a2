/*
 * Computes the bounds of each visible child in a flex container and then measures the child
 * exactly to them, using one shared instance per direction. layoutChildren places children in the
 * measured frame, and measureHeight runs the same pass to get a content height, so the two agree.
 * Each pass resolves the encoded edges and sizes and fills a missing size from the two opposite
 * edges, else from the child's own measure. It then clamps that size to min and max and positions
 * the child by edge, centre or flow cursor. Results are written into each child's ViewBounds.
 */
package app.image;

import android.view.View;
import android.view.View.MeasureSpec;

/**
 * The flex layout of a container's children (layoutType 1 free form, 2 horizontal flow, 3
 * vertical flow). Each child's params give left, top, right, bottom, centerX, centerY, width,
 * height and min/max sizes, encoded (LayoutUnits) and resolved against the container's inner size
 * and default unit; the result goes to the child's bounds. A size that is not set comes from the
 * two edges opposite each other, else from the child's own measure; an autogrow container's
 * height from its content. In a flow, left/right (top/bottom) are the spacing around each child.
 */
public final class FlexLayoutStrategy {
    /**
     * Marks a value that is not set; resolve maps an absent or negative size to it, and size,
     * edges and position test for it before using a value.
     */
    private static final int UNSET = Integer.MIN_VALUE;
    /**
     * Indexed by direction minus one, so forDirection hands out the same instances; they hold
     * nothing but the direction.
     */
    private static final FlexLayoutStrategy[] strategies = {
            new FlexLayoutStrategy(1), new FlexLayoutStrategy(2), new FlexLayoutStrategy(3)};
    private final int direction;

    private FlexLayoutStrategy(int direction) {
        this.direction = direction;
    }

    /** The strategy of a layout type; free form for any other value. */
    public static FlexLayoutStrategy forDirection(int layoutType) {
        // Example: 3 gives strategies[2], while 0, 1, 4 or a negative value all give the free-form
        // strategy.
        return layoutType == 2 || layoutType == 3 ? strategies[layoutType - 1] : strategies[0];
    }

    /** Lays the children out in the container's measured size (the viewport's in scroll mode). */
    public void layoutChildren(FlexContainer container) {
        // In native scroll mode the container sits inside a scrolling parent view, so the children
        // fill the parent's size, not the container's own.
        View frame = container.nativeScrollMode && container.getParent() instanceof View ? (View) container.getParent() : container;
        layout(container, frame.getMeasuredWidth(), frame.getMeasuredHeight());
    }

    /** The height that the children take at the container's width: an autogrow container's height. */
    public int measureHeight(FlexContainer container, int provisionalHeight) {
        // The returned bottom already includes the top padding through bounds.y, so adding the
        // bottom padding gives the full outer height; the pass also rewrites every child's bounds
        // and measure at this width.
        return layout(container, container.getMeasuredWidth(), provisionalHeight) + container.getPaddingBottom();
    }

    private static int resolve(long value, long unit, int base) {
        long size = LayoutUnits.resolveSize(value, unit, base);
        // A resolveSize result equal to that fixed constant, or any negative result, becomes
        // UNSET, so callers see one marker for every missing value.
        return size == 9221120237041090560L || size < 0 ? UNSET : (int) size;
    }

    /** Places the children; returns the bottom of the lowest child. */
    private int layout(FlexContainer container, int outerWidth, int outerHeight) {
        // Padding larger than the frame gives an inner size of 0 rather than a negative base.
        int width = Math.max(0, outerWidth - container.getPaddingLeft() - container.getPaddingRight());
        int height = Math.max(0, outerHeight - container.getPaddingTop() - container.getPaddingBottom());
        long unit = container.defaultUnit;
        // cursor moves along the flow axis only for directions 2 and 3; contentBottom tracks the
        // lowest child edge for measureHeight.
        int cursor = 0;
        int contentBottom = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            FlexLayoutParams params = (FlexLayoutParams) child.getLayoutParams();
            // Bounds are created even for GONE children, so every child has a ViewBounds after a
            // pass; a GONE child keeps its previous values.
            if (params.bounds == null) {
                params.bounds = new ViewBounds();
            }
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            int left = resolve(params.left, unit, width);
            int right = resolve(params.right, unit, width);
            int top = resolve(params.top, unit, height);
            int bottom = resolve(params.bottom, unit, height);
            // In a horizontal flow left and right are spacing, so they never stretch the width;
            // otherwise both edges give the span between them, e.g. base 300 with left 20 and
            // right 30 gives 250, used only when width is unset.
            int w = size(resolve(params.width, unit, width), direction != 2 ? edges(width, left, right) : UNSET,
                    resolve(params.minWidth, unit, width), resolve(params.maxWidth, unit, width));
            if (w == UNSET) {
                // With no size from params or edges, the child measures itself within the inner
                // size, and the min/max clamp still applies.
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
                w = size(child.getMeasuredWidth(), UNSET, resolve(params.minWidth, unit, width), resolve(params.maxWidth, unit, width));
            }
            int h = size(resolve(params.height, unit, height), direction != 3 ? edges(height, top, bottom) : UNSET,
                    resolve(params.minHeight, unit, height), resolve(params.maxHeight, unit, height));
            if (h == UNSET) {
                // Height is found at the final width, so content that wraps gets its height for
                // the width it will actually have.
                h = preferredHeight(child, w, height);
                h = size(h, UNSET, resolve(params.minHeight, unit, height), resolve(params.maxHeight, unit, height));
            }
            ViewBounds bounds = params.bounds;
            // Unset edges become zero margins, which the flow cursor then adds with no special
            // case.
            bounds.leftMargin = left == UNSET ? 0 : left;
            bounds.rightMargin = right == UNSET ? 0 : right;
            bounds.topMargin = top == UNSET ? 0 : top;
            bounds.bottomMargin = bottom == UNSET ? 0 : bottom;
            int x;
            int y;
            if (direction == 2) {
                // Flow example: a first child with left 10, width 50 and right 5 sits at x 10 and
                // moves the cursor to 65, from which the next child's left margin is added.
                x = cursor + bounds.leftMargin;
                cursor = x + w + bounds.rightMargin;
            } else {
                x = position(width, w, left, right, resolve(params.centerX, unit, width));
            }
            if (direction == 3) {
                y = cursor + bounds.topMargin;
                cursor = y + h + bounds.bottomMargin;
            } else {
                y = position(height, h, top, bottom, resolve(params.centerY, unit, height));
            }
            bounds.x = container.getPaddingLeft() + x;
            bounds.y = container.getPaddingTop() + y;
            bounds.width = w;
            bounds.height = h;
            // This exact measure fixes the child's size to its bounds, replacing any AT_MOST
            // measure taken above.
            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            // Only a vertical flow adds the bottom margin, so trailing spacing counts toward the
            // content height there; other directions end at the child's edge.
            contentBottom = Math.max(contentBottom, bounds.y + h + (direction == 3 ? bounds.bottomMargin : 0));
        }
        return contentBottom;
    }

    /** The size between two edges, when both are set. */
    private static int edges(int base, int start, int end) {
        // Clamped at 0, so edges wider than the base give an empty size, not a negative one.
        return start == UNSET || end == UNSET ? UNSET : Math.max(0, base - start - end);
    }

    /** The size, or the size between the edges, kept within min and max. */
    private static int size(int size, int between, int min, int max) {
        int result = size != UNSET ? size : between;
        if (result == UNSET) {
            return UNSET;
        }
        if (max != UNSET) {
            result = Math.min(result, max);
        }
        // min is applied after max, so min wins when they conflict: size 80, max 60, min 70 gives
        // 70.
        return min != UNSET ? Math.max(result, min) : result;
    }

    /** The start of a child on one axis: from its start edge, else its centre, else its end edge. */
    private static int position(int base, int size, int start, int end, int center) {
        if (start != UNSET) {
            return start;
        }
        if (center != UNSET) {
            // Example: centre 100 and size 40 give start 80; integer halving puts an odd size's
            // extra pixel right of the centre.
            return center - size / 2;
        }
        // With only an end edge the child is placed from the far side; with nothing set it starts
        // at 0.
        return end != UNSET ? base - end - size : 0;
    }

    /** A child's own height at its width: an autogrow container's content, else its measure. */
    private static int preferredHeight(View child, int width, int height) {
        // Measuring first at the exact width gives any view a measured height; a FlexContainer
        // whose isWrapContentWidth is true replaces it with its own layout height from a
        // provisional height of 0.
        child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        if (child instanceof FlexContainer && ((FlexContainer) child).isWrapContentWidth()) {
            FlexContainer container = (FlexContainer) child;
            return forDirection(container.getFlexDirection()).measureHeight(container, 0);
        }
        return child.getMeasuredHeight();
    }
}
