package app.image;

/**
 * Event listener for {@link com.solvavo.api.ui.hh} events.
 */
public interface HandleListener {
    /**
     * Implementations receive each hh event through this one method.
     */
    void handleEvent(com.solvavo.api.ui.hh ev);
}
