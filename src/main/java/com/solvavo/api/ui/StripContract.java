/*
 * Declares, without implementing, the calls a strip makes on its view: sizing and fill, item
 * layout, focus, accessibility text, visibility, listeners and cleanup. Any order of calls or
 * units is left to the implementation.
 */
package com.solvavo.api.ui;

import android.view.View;

/**
 * The view side of a strip: its container view, layout, focus, accessibility and the listener
 * that receives its selection.
 */
public interface StripContract {
    void setClickListener(View.OnClickListener listener);

    void setVisibilityAll(int visibility);

    View getContainer();

    /**
     * Margins come as an int array; the interface fixes neither its length nor its order.
     */
    void setItemMargins(int[] margins);

    void setWeight(float weight);

    void setFillWidth(boolean fillWidth);

    void setFillHeight(boolean fillHeight);

    void setItemGravity(int gravity);

    void buildLayout();

    void setItemPadding(int[] padding);

    void cleanup();

    void setFocus();

    void setHeight(int height);

    void setWidth(int width);

    void setAccessibilityText(String accessibilityText);

    void setActionListener(ActionListener actionListener);
}
