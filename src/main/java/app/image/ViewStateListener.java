package app.image;

/**
 * Interfaces to notify the touch , scroll , events to the {@link FlexContainer}
 *
 */
public interface ViewStateListener {

	/**
	 * Gets true on ACTION_DOWN and false on release or cancel.
	 */
	void setTouching(boolean touching);
	void setScrolling(boolean scrolling);
	void dispatchEvent(String key);
}
