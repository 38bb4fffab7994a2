/*
 * Configures a flex container's layout: its params, flow direction, state listener, the default
 * unit sizes resolve against, and width wrapping.
 */
package app.image;

import com.solvavo.api.ui.WidgetStateSink;

/**
 * The layout side of a flex container's view.
 */
public interface FlexLayoutHost {
    void setFlexParams(FlexLayoutParams params);

    void setFlexDirection(int direction);

    void setStateListener(WidgetStateSink listener);

    void setDefaultUnit(long unit);

    long getDefaultUnit();

    boolean isWrapContentWidth();
}
