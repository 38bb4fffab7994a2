/*
 * Shows one app image in an ImageView, fed from the widget's property table. The constructor
 * stores the id, the common geometry and touch properties, and src and isVisible. getWidget builds
 * the view and applies those two, and later setTable calls reach the view on the UI thread. clone
 * gives segment rows their own widget carrying the same values.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.ImageView;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * An image widget: an ImageView showing the app image (a drawable by file name) that its SRC
 * property names. A segment row sets a scalar value on it as its image.
 */
public class ImageWidget extends LuaWidget {
    /** The image-source property. */
    public static String SRC = "src";

    public ImageWidget(LuaTable basic, LuaTable layout, LuaTable platform) {
        super(0, basic.map.size(), 1.0F, true);
        // The id is stored before init so the widget is known by it from the start.
        super.setTable(ATTR_WIDGET_ID, basic.getTable(ATTR_WIDGET_ID));
        init(basic, layout, platform);
        // Only keys present in basic are stored, so absent ones don't leave nil entries.
        for (String key : new String[]{SRC, ATTR_WIDGET_ISVISIBLE}) {
            if (basic.getTable(key) != LuaNil.nil) {
                super.setTable(key, basic.getTable(key));
            }
        }
    }

    private ImageWidget() {
    }

    @Override
    public View getWidget() {
        if (widgetView == null) {
            widgetView = new ImageView(KonyMain.getActivityContext());
            // The state changes before the two properties are applied, so later setTable calls
            // apply too; applyProperty itself needs only the view.
            widgetState = KONY_WIDGET_RESTORE;
            applyProperty(SRC, super.getTable(SRC));
            applyProperty(ATTR_WIDGET_ISVISIBLE, super.getTable(ATTR_WIDGET_ISVISIBLE));
        }
        return widgetView;
    }

    @Override
    public String getType() {
        return "Image2";
    }

    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        if (widgetState == KONY_WIDGET_RESTORE) {
            applyPropertyOnUiThread(key, value);
        }
    }

    @Override
    protected void applyProperty(Object key, Object value) {
        // Before the view exists, properties are only kept in the table.
        if (widgetView == null) {
            return;
        }
        // A non-string src clears the image instead of leaving the old one.
        if (SRC.equals(key)) {
            ((ImageView) widgetView).setImageDrawable(value instanceof String ? DrawableUtils.loadDrawable((String) value) : null);
        } else if (ATTR_WIDGET_ISVISIBLE.equals(key) && value instanceof Boolean) {
            // A non-boolean isVisible is ignored here, and so is every other key handled by
            // LuaWidget.
            widgetView.setVisibility(toVisibility((Boolean) value));
        } else {
            super.applyProperty(key, value);
        }
    }

    /** The image view. */
    public Object getImageView() {
        // Calling this builds the view if there is none yet.
        return getWidget();
    }

    @Override
    public String getWidgetDefaultProperty() {
        return SRC;
    }

    @Override
    public LuaWidget clone(String idPrefix) {
        // The private constructor skips init; the table entries and fields are copied from this
        // widget instead. The view is not copied, so the copy builds its own.
        ImageWidget copy = new ImageWidget();
        copy.list.addAll(list);
        copy.map.putAll(map);
        copy.copyProperties(this);
        if (idPrefix != null) {
            // With prefix "row1_" and id "img", the copy's id becomes "row1_img".
            copy.map.put(ATTR_WIDGET_ID, idPrefix + getID());
        }
        return copy;
    }
}
