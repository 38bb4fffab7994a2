/*
 * A script-callable function that ignores its arguments, has the segment rebind its adapter, and
 * returns no values to the script.
 */
package app.image;

import com.solvavo.vm.Function;

/**
 * A callback that binds all rows of a segment again.
 */
final class SegmentCallback extends Function {
    private final SegmentedWidget widget;

    SegmentCallback(SegmentedWidget widget) {
        this.widget = widget;
    }

    @Override
    public Object[] execute(Object[] args) {
        widget.refreshAdapter();
        return null;
    }
}
