/*
 * Wraps one bitmap so the view that shows it can free its pixels through recycle.
 */
package app.image;

import android.graphics.Bitmap;

/**
 * A decoded image that the view showing it owns, freed with that view.
 */
public final class BitmapWrapper {
    private final Bitmap bitmap;

    public BitmapWrapper(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void recycle() {
        bitmap.recycle();
    }
}
