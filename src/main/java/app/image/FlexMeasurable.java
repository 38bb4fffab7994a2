/*
 * Supplies a view's fallback width and height as encoded layout unit values.
 */
package app.image;

/**
 * A view whose size, when the script sets none, comes from the app's configuration (encoded as
 * LayoutUnits).
 */
public interface FlexMeasurable {
    long getFlexContainerWidth();

    long getFlexContainerHeight();
}
