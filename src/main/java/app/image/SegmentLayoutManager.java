/*
 * Lays the rows out linearly but allows no vertical scrolling unless the bounce flag is set, which
 * defaults to false. Before inserts, it asks the owning list for a fresh layout pass so a wrapping
 * list can take the new rows' height.
 */
package app.image;

import android.support.v7.widget.LinearLayoutManager;

/**
 * The layout of a segment in autogrow mode: the list wraps all its rows, so it does not scroll,
 * except that a vertical bounce lets the pull-to-refresh gesture move it.
 */
final class SegmentLayoutManager extends LinearLayoutManager {
    private final SegmentRecyclerView list;
    private boolean verticalBounce;

    SegmentLayoutManager(SegmentRecyclerView list) {
        super(list.getContext());
        this.list = list;
    }

    void setVerticalBounce(boolean bounce) {
        verticalBounce = bounce;
    }

    @Override
    public boolean canScrollVertically() {
        return verticalBounce;
    }

    /** Measures the list again before rows are inserted, so that it grows to them. */
    void prepareForInsert() {
        list.requestLayout();
    }
}
