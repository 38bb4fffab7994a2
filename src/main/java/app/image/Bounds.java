package app.image;

/**
 * The position of an item that a ViewEventListener binds.
 */
public interface Bounds {
}
