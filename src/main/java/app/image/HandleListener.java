package app.image;

/**
 * Event listener for {@link com.solvavo.api.ui.HandleEvent} events.
 */
public interface HandleListener {
    /**
     * Implementations receive each HandleEvent through this one method.
     */
    void handleEvent(com.solvavo.api.ui.HandleEvent ev);
}
