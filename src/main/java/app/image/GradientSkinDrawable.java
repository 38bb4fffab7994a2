/*
 * Builds a linear gradient background whose direction is one of eight orientations chosen by
 * angle, with colours placed at the given stops.
 */
package app.image;

import android.graphics.drawable.GradientDrawable;

/**
 * A linear gradient background: colours at their stops (fractions 0 to 1), along an angle in
 * degrees that is a multiple of 45 (0 left to right, 90 bottom to top, 180 right to left, 270 top
 * to bottom).
 */
public final class GradientSkinDrawable extends GradientDrawable {
    private static final Orientation[] orientations = {Orientation.LEFT_RIGHT, Orientation.BL_TR,
            Orientation.BOTTOM_TOP, Orientation.BR_TL, Orientation.RIGHT_LEFT, Orientation.TR_BL,
            Orientation.TOP_BOTTOM, Orientation.TL_BR};

    public GradientSkinDrawable(int angle, int[] colors, float[] stops) {
        // The angle is first normalised into 0 to 359, so -90 becomes 270, index 6, TOP_BOTTOM;
        // angles between multiples of 45 round down.
        super(orientations[((angle % 360 + 360) % 360) / 45], null);
        setColors(colors, stops);
    }
}
