/*
 * Callback interface that a flex container's view calls after each layout pass.
 */
package app.image;

/**
 * Told by a flex container's view each time it has laid out its children.
 */
public interface ContainerListener {
    void dispatchLayoutEnd();
}
