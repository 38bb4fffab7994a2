package app.image;

import android.view.View;

/**
 * What a list docks at its top: the position of the section header of an item, and that header's
 * view.
 */
interface SectionHeaderCallback {
    /** The adapter position of the header of the section that holds the position; -1 for none. */
    int headerPosition(int position);

    /** A view of the section header at the position, bound to its data. */
    View headerView(int headerPosition);
}
