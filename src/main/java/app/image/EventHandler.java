package app.image;

/**
 * Receives the events of a ContainerView.
 */
public interface EventHandler {
}
