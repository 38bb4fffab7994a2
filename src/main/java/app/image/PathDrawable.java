/*
 * Draws a rounded rectangle over its current bounds: a fill, then a stroked border when the border
 * width is positive. Each getPath call builds a new Path from the current bounds, so the outline
 * follows later bound changes. Alpha and color filters apply to both paints. setInnerPadding
 * overrides the padding the view reads.
 */
package app.image;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A skin's background: a rounded rectangle, filled and bordered, whose outline is the path that
 * a container clips its children to.
 */
public final class PathDrawable extends Drawable {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int cornerRadius;
    private Rect innerPadding;

    public PathDrawable(int color, int borderColor, int borderWidth, int cornerRadius) {
        this.cornerRadius = cornerRadius;
        fill.setColor(color);
        border.setColor(borderColor);
        // A stroke is centred on the outline, so half of a wide border lies outside the bounds.
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(borderWidth);
    }

    /** Marks the drawable as the background of a container; a container clips to any PathDrawable's path, marked or not. */
    public void setContainerBackground(boolean containerBackground) {
    }

    /** The padding that the view's content keeps from the background's edges. */
    public void setInnerPadding(Rect padding) {
        // The rect is copied, so later changes to the caller's object do not alter the padding.
        innerPadding = new Rect(padding);
        invalidateSelf();
    }

    @Override
    public boolean getPadding(Rect padding) {
        if (innerPadding == null) {
            // Without inner padding, the default Drawable padding applies, which reports none.
            return super.getPadding(padding);
        }
        padding.set(innerPadding);
        return true;
    }

    /** The outline of the background in its bounds. */
    public Path getPath() {
        return getPath(0, 0);
    }

    /** The outline moved by an offset, as a scrolled view sees it. */
    public Path getPath(int offsetX, int offsetY) {
        Path path = new Path();
        // The bounds are copied into a float rect, so the offset leaves the drawable's own bounds
        // untouched.
        RectF rect = new RectF(getBounds());
        rect.offset(offsetX, offsetY);
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        return path;
    }

    @Override
    public void draw(Canvas canvas) {
        Path path = getPath();
        canvas.drawPath(path, fill);
        // A stroke width of 0 would still draw a hairline, so the border is skipped entirely.
        if (border.getStrokeWidth() > 0) {
            canvas.drawPath(path, border);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        fill.setAlpha(alpha);
        border.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fill.setColorFilter(colorFilter);
        border.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always translucent, because the rounded corners leave pixels uncovered.
        return PixelFormat.TRANSLUCENT;
    }
}
