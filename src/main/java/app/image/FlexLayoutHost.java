package app.image;

import com.solvavo.api.ui.ml;

/**
 * The layout side of a flex container's view.
 */
public interface FlexLayoutHost {
    void setFlexParams(FlexLayoutParams params);

    void setFlexDirection(int direction);

    void setStateListener(ml listener);

    void setDefaultUnit(long unit);

    long getDefaultUnit();

    boolean isWrapContentWidth();
}
