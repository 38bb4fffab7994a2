/*
 * Reads a skin table once into final fields, converting colours to ARGB ints and dp sizes to
 * pixels. It then produces background drawables and styles text views from those fields. The
 * static helpers for colours, dp conversion and app image lookup are shared with other widgets.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.image.PathDrawable;
import app.image.StreamUtil;

/**
 * A skin: background colour, border and corner radius of a widget's background, and the colour
 * and size of its text. Sizes are given in dp.
 */
public class DrawableUtils {
    final int backgroundColor;
    final int borderColor;
    final int borderWidth;
    final int cornerRadius;
    final Integer fontColor;
    /**
     * This is a Double in dp, or null when the skin gives no number.
     */
    final Object fontSize;

    /** A skin from its table: backgroundColor, borderColor, borderWidth, cornerRadius, fontColor, fontSize. */
    public DrawableUtils(LuaTable skin) {
        backgroundColor = parseColor(skin.getTable("backgroundColor"), Color.TRANSPARENT);
        borderColor = parseColor(skin.getTable("borderColor"), Color.TRANSPARENT);
        // The size is converted at construction. For example, borderWidth 2 at density 3 becomes 6
        // pixels.
        borderWidth = toPixels(number(skin.getTable("borderWidth")));
        cornerRadius = toPixels(number(skin.getTable("cornerRadius")));
        Object color = skin.getTable("fontColor");
        // Nil (absent) is told apart from a bad value. Absent leaves the text colour untouched in
        // applyTo; an unparsable value becomes black.
        fontColor = color == LuaNil.nil ? null : parseColor(color, Color.BLACK);
        fontSize = StreamUtil.valueOfType(skin.getTable("fontSize"), 1);
    }

    private static int number(Object value) {
        Object number = StreamUtil.valueOfType(value, 1);
        // Fractional dp are cut toward zero, so 1.5 becomes 1. A missing value becomes 0.
        return number == null ? 0 : ((Double) number).intValue();
    }

    /** A colour given as a number (ARGB) or as "#RRGGBB" / "#AARRGGBB"; the default for anything else. */
    public static int parseColor(Object value, int defaultColor) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            // Color.parseColor throws IllegalArgumentException on an unknown string, which is
            // caught here. Null and other types fall to the default directly.
            return value instanceof String ? Color.parseColor((String) value) : defaultColor;
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    /** A new background drawable of this skin. */
    public Drawable toDrawable() {
        return new PathDrawable(backgroundColor, borderColor, borderWidth, cornerRadius);
    }

    /** Applies the text colour and size to a text view. */
    public void applyTo(View view) {
        if (view instanceof TextView) {
            if (fontColor != null) {
                ((TextView) view).setTextColor(fontColor);
            }
            if (fontSize != null) {
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Double) fontSize).floatValue());
            }
        }
    }

    /** dp to pixels on this screen. */
    public static int toPixels(int dp) {
        Context context = KonyMain.getAppContext();
        // Without an app context, density is 1 and pixels equal dp.
        float density = context == null ? 1f : context.getResources().getDisplayMetrics().density;
        // For example, 3 dp at density 2.625 gives 7.875, which rounds to 8.
        return Math.round(dp * density);
    }

    /** An image of the app by file name ("arrow.png" is the drawable arrow), or null. */
    public static Drawable loadDrawable(String imageName) {
        int id = imageId(imageName);
        // A non-zero id implies a context was found, so the context here is not null.
        return id == 0 ? null : KonyMain.getAppContext().getResources().getDrawable(id, null);
    }

    /** The resource id of an app image by file name, as loadDrawable finds it; 0 when there is none. */
    public static int imageId(String imageName) {
        Context context = KonyMain.getAppContext();
        if (context == null || imageName == null) {
            return 0;
        }
        // Only the last extension is stripped: "a.b.png" becomes "a.b". A name starting with a
        // dot, such as ".png", is kept whole because the dot must be past index 0.
        int dot = imageName.lastIndexOf('.');
        String name = dot > 0 ? imageName.substring(0, dot) : imageName;
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** Releases a skin drawable: it is detached, and a bitmap behind it is freed. */
    public static void recycle(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        // The callback is cleared so the drawable no longer refers to the view it was drawn in.
        drawable.setCallback(null);
        // The bitmap is freed, so the caller must not draw this drawable again.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            ((BitmapDrawable) drawable).getBitmap().recycle();
        }
    }
}
