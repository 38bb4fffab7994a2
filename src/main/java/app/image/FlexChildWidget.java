package app.image;

/**
 * Marks a widget that is told of every descendant of the flex containers under it.
 */
public interface FlexChildWidget {
}
