/*
 * Pairs a row's view with the data key that an edited widget's value belongs to; the constructor
 * leaves rowWidget unset, so it can be filled in later.
 */
package app.image;

import android.view.View;

import com.solvavo.api.ui.ContainerWidget;

/**
 * Where a widget in a segment row writes its edited value: the row's view and the data key.
 */
final class WidgetDataChangeHolder {
    final View itemView;
    final Object dataKey;
    ContainerWidget rowWidget;

    WidgetDataChangeHolder(View itemView, Object dataKey) {
        this.itemView = itemView;
        this.dataKey = dataKey;
    }
}
