/*
 * Interface through which row widgets report edited values, so they are stored in the row's data.
 */
package app.image;

/**
 * Told when a widget in a segment row edits its value, so the row's data keeps it.
 */
interface DataChangeListener {
    void onDataChanged(WidgetDataChangeHolder holder, Object value);
}
