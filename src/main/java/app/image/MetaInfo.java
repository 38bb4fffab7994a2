/*
 * SegmentAdapter reads this: a non-null skin overrides the model's row skins, and clickable false
 * leaves the row without a click listener.
 */
package app.image;

import com.solvavo.api.ui.Skin;

/**
 * A row's metainfo: whether it takes clicks, its own skin, and the images that show its selection.
 */
final class MetaInfo {
    boolean clickable;
    Skin skin;
    String selectedStateImage;
    String unselectedStateImage;
    /** The image view that shows the selection state. */
    Object stateWidget;
}
