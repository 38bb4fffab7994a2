/*
 * Reads rippleColor and normalSkin once from a script table. Each getDrawable call builds a new
 * RippleDrawable with the skin's drawable as its content.
 */
package app.image;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;

import com.solvavo.api.ui.DrawableUtils;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;

import java.util.Hashtable;

/**
 * A ripple background from its script table: rippleColor over the background of normalSkin.
 */
public final class RippleBackground {
    private final int rippleColor;
    private final Skin normalSkin;

    private RippleBackground(int rippleColor, Skin normalSkin) {
        this.rippleColor = rippleColor;
        this.normalSkin = normalSkin;
    }

    public static RippleBackground create(Hashtable table, LuaWidget widget) {
        // Color.LTGRAY is passed as the default ripple color; the widget argument is not used.
        return new RippleBackground(DrawableUtils.parseColor(table.get("rippleColor"), Color.LTGRAY),
                SkinResolver.resolve(table.get("normalSkin")));
    }

    public Drawable getDrawable() {
        Drawable content = normalSkin == null ? null : normalSkin.toDrawable();
        // With a null mask, the content bounds the ripple; when there is no content either, the
        // ripple is unbounded.
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), content, null);
    }
}
