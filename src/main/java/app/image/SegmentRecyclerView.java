/*
 * Extends RecyclerView with the sizing, docked-header drawing and refresh-row behaviour a segment
 * needs. Height and margins are kept in fields and written into layout params once params exist,
 * so the setters may run before the view has any. Each frame, dispatchDraw draws the docked header
 * over the children, asking a SectionHeaderCallback which header belongs to the first visible
 * position. While a refresh row exists, touches go first to the TouchGestureTracker. The tracker
 * calls back through the ScrollStateListener methods, which swap the refresh-row texts and forward
 * releases to the ScrollEventListener. A ScrollWatcher relays scroll states to the SegmentedWidget
 * and reports arriving at either end.
 */
package app.image;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvavo.api.ui.Skin;

/**
 * A segment's list view. It sizes itself (height, margins, autogrow), docks the header of the
 * top section, drives the pull- and push-to-refresh rows through a TouchGestureTracker (pull at
 * the top, states 0-3; push at the bottom, states 4-7), reports scrolling to the segment, and
 * reports the drop of a dragged row.
 */
final class SegmentRecyclerView extends RecyclerView implements ScrollStateListener {
    /** The dynamicImageLoading property; the rows' images load from the app's resources as they bind. */
    boolean dynamicImageLoading;
    /** Gets every touch that the list intercepts. */
    DragEventHandler touchListener;
    /** Redraws the docked header as the list scrolls. */
    final RecyclerView.OnScrollListener stickyHeaderScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView list, int dx, int dy) {
            // Only a redraw is needed: dispatchDraw works out which header belongs to the new
            // first row.
            invalidate();
        }
    };

    private final TouchGestureTracker tracker = new TouchGestureTracker(this);
    private ScrollEventListener scrollEventListener;
    private ItemMoveListener itemMoveListener;
    private ScrollWatcher scrollWatcher;
    private SectionHeaderCallback sectionHeaderCallback;
    private int headerCount;
    /**
     * The adapter position of the docked header, or NO_POSITION (-1) when none is docked;
     * dispatchDraw compares against it so the header view is fetched and laid out only on a
     * change.
     */
    private int dockedPosition = -1;
    private View dockedHeader;
    /**
     * Kept so applyLayout can build new params with it; stays WRAP_CONTENT until set.
     */
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Left, top, right, bottom, in the order setMargins takes them.
     */
    private int[] margins;
    private TextView pullView;
    private TextView pushView;
    /** The texts of the pull row (to pull, to release) and the push row, from their i18n keys. */
    private String[] texts = {"", "", "", ""};
    private Skin pullSkin;
    private Skin pushSkin;
    /**
     * Whether the last onScrolled saw the list at each end, so the start events fire on arrival
     * rather than on every scroll step there.
     */
    private boolean atBeginning;
    private boolean atEnd;

    SegmentRecyclerView(Context context) {
        super(context);
    }

    /** Gives the list its size and margins as layout params when its parent has set none. */
    void applyLayout() {
        // Existing MarginLayoutParams are changed in place; any other kind, or none, is replaced
        // by new params with width MATCH_PARENT and the stored height.
        ViewGroup.MarginLayoutParams params = getLayoutParams() instanceof ViewGroup.MarginLayoutParams
                ? (ViewGroup.MarginLayoutParams) getLayoutParams()
                : new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        // Null margins leave whatever margins the params already carry.
        if (margins != null) {
            params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        }
        setLayoutParams(params);
    }

    void setHeight(int height) {
        this.height = height;
        // Before params exist, the height only waits in the field for applyLayout.
        if (getLayoutParams() != null) {
            getLayoutParams().height = height;
            requestLayout();
        }
    }

    void setAutoGrow(boolean autoGrow) {
        // An autogrowing list passes no nested scrolling to its parents and wraps its rows.
        // Switching autogrow off turns nested scrolling back on but leaves the height as it was.
        setNestedScrollingEnabled(!autoGrow);
        if (autoGrow) {
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** The height of a row view that is not in the list, at the list's width. */
    int measureChildHeight(View child) {
        // The width is fixed exactly to the list's measured width and the height is left
        // unbounded, so the result is the row's natural height. Before the list has been measured,
        // its width is 0.
        child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return child.getMeasuredHeight();
    }

    void setSkin(Skin skin) {
        // A null skin clears the background.
        setBackground(skin == null ? null : skin.toDrawable());
    }

    void applyVisibility(int visibility) {
        setVisibility(visibility);
    }

    void setMargins2(int[] margins) {
        this.margins = margins;
        if (getLayoutParams() != null) {
            applyLayout();
        }
    }

    void setPadding(int[] padding) {
        // Expects at least four values: left, top, right, bottom.
        setPadding(padding[0], padding[1], padding[2], padding[3]);
    }

    void cleanup() {
        // Removes every scroll listener, including the ScrollWatcher and
        // stickyHeaderScrollListener, before dropping the adapter and the docked header.
        clearOnScrollListeners();
        setAdapter(null);
        clearDockedHeader();
    }

    // Docked section headers

    void setSectionHeaderCallback(SectionHeaderCallback callback) {
        sectionHeaderCallback = callback;
        // A new callback may map positions to headers differently, so the cached header is dropped
        // and dispatchDraw asks again.
        clearDockedHeader();
    }

    /** Header rows come before the sections; no section header docks over them. */
    void setHeaderCount(int count) {
        headerCount = count;
    }

    void clearDockedHeader() {
        dockedHeader = null;
        dockedPosition = -1;
        invalidate();
    }

    /** The docked header view, or null. */
    View getDockedHeader() {
        return dockedHeader;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The first child's adapter position stands for the topmost row; with no children it is
        // NO_POSITION.
        int first = getChildCount() == 0 ? NO_POSITION : getChildAdapterPosition(getChildAt(0));
        // Nothing docks without a callback or while the first row is a header row. For example,
        // with headerCount 1 and the first row at position 0, header stays NO_POSITION.
        // NO_POSITION (-1) is below any count of 0 or more, so an empty list docks nothing.
        int header = sectionHeaderCallback == null || first < headerCount ? NO_POSITION : sectionHeaderCallback.headerPosition(first);
        // The header view is fetched and laid out only when the docked position changes; otherwise
        // the cached view is simply redrawn.
        if (header != dockedPosition) {
            dockedPosition = header;
            dockedHeader = header == NO_POSITION ? null : sectionHeaderCallback.headerView(header);
            if (dockedHeader != null) {
                // The view is not a child of the list, so it must be measured and laid out by hand
                // before it can draw.
                measureChildHeight(dockedHeader);
                dockedHeader.layout(0, 0, dockedHeader.getMeasuredWidth(), dockedHeader.getMeasuredHeight());
            }
        }
        if (dockedHeader != null) {
            canvas.save();
            // Drawn after the children so it covers the top rows, and shifted by the padding to
            // line up with the content area; save and restore keep the shift from leaking into
            // later drawing.
            canvas.translate(getPaddingLeft(), getPaddingTop());
            dockedHeader.draw(canvas);
            canvas.restore();
        }
    }

    // Pull and push to refresh

    View getHeaderView() {
        // Created on first request with rest text 0 and the current pull skin; later text and skin
        // changes update this same view.
        if (pullView == null) {
            pullView = refreshView(texts[0], pullSkin);
        }
        return pullView;
    }

    View getFooterView() {
        if (pushView == null) {
            // Created on first request with rest text 2 and the current push skin.
            pushView = refreshView(texts[2], pushSkin);
        }
        return pushView;
    }

    private TextView refreshView(String text, Skin skin) {
        TextView view = new TextView(getContext());
        // Each refresh row is Skin.toPixels(50) pixels tall; the tracker thresholds are set to
        // half of this.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Skin.toPixels(50)));
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        applySkin(view, skin);
        return view;
    }

    private static void applySkin(TextView view, Skin skin) {
        // A null view or a null skin does nothing, so a skin set before its row exists is stored
        // and applied when refreshView creates the row.
        if (view != null && skin != null) {
            skin.applyTo(view);
            view.setBackground(skin.toDrawable());
        }
    }

    /** The pull row is at the top: the list starts below it. */
    void onHeaderRowAdded() {
        // Half the row height becomes the vertical threshold (a 100-pixel row gives 50), then the
        // rows are scrolled so the pull row starts out of sight.
        tracker.setVerticalThreshold(Skin.toPixels(50) / 2);
        hideRefreshRows();
    }

    void onFooterRowAdded() {
        // The push row uses the horizontal threshold because the tracker's horizontal path stands
        // for the bottom end.
        tracker.setHorizontalThreshold(Skin.toPixels(50) / 2);
    }

    private void setText(int index, String text) {
        // The text is an i18n key resolved through Localizer; a null key becomes an empty string.
        texts[index] = text == null ? "" : String.valueOf(Localizer.getInstance(getContext()).getLocalizedString(new Object[]{text}));
        // Only a row that already exists is updated, and it is set to its rest text. index & 2
        // maps 0 and 1 to 0, and 2 and 3 to 2, so setting a release text leaves the shown text
        // unchanged until the next state change.
        if (pullView != null && index < 2 || pushView != null && index >= 2) {
            (index < 2 ? pullView : pushView).setText(texts[index & 2]);
        }
    }

    void setPullToRefreshText(String text) {
        setText(0, text);
    }

    void setReleaseToPullRefreshText(String text) {
        setText(1, text);
    }

    void setPushToRefreshText(String text) {
        setText(2, text);
    }

    void setReleaseToPushRefreshText(String text) {
        setText(3, text);
    }

    void setPullToRefreshSkin(Skin skin) {
        pullSkin = skin;
        applySkin(pullView, skin);
    }

    void setPushToRefreshSkin(Skin skin) {
        pushSkin = skin;
        applySkin(pushView, skin);
    }

    private boolean hasPullRow() {
        // A pull row exists exactly when the listener reports vertical bounce; with no listener
        // there is none.
        return scrollEventListener != null && scrollEventListener.isVerticalBounce();
    }

    private boolean hasPushRow() {
        // The push row follows horizontal bounce, since this list's horizontal path is its bottom
        // end.
        return scrollEventListener != null && scrollEventListener.isHorizontalBounce();
    }

    /** Scrolls the refresh rows out of sight. */
    void hideRefreshRows() {
        // Hiding needs the offsets of a LinearLayoutManager; with any other manager the rows stay
        // where they are.
        if (!(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager layout = (LinearLayoutManager) getLayoutManager();
        // Scrolling to position 1 at offset 0 puts the first real row at the top. The test <= 0
        // also catches NO_POSITION before any layout, so the hide is requested up front.
        if (hasPullRow() && layout.findFirstVisibleItemPosition() <= 0) {
            layout.scrollToPositionWithOffset(1, 0);
        } else if (hasPushRow() && pushView != null && pushView.getParent() == this) {
            // Moves the rows by the push row's top minus the padded bottom edge. For example, top
            // 900, height 1000 and padding 20 give scrollBy(0, -80), which moves the rows down 80
            // pixels so the push row's top meets that edge.
            scrollBy(0, pushView.getTop() - getHeight() + getPaddingBottom());
        }
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // A newly set manager begins at position 0, where the pull row would show, so it is hidden
        // at once.
        if (hasPullRow()) {
            hideRefreshRows();
        }
    }

    void setScrollEventListener(ScrollEventListener listener) {
        scrollEventListener = listener;
        // Only the first call adds a watcher. It has no segment, so it tracks the ends but sends
        // no scroll events until setScrollEventsWidget replaces it.
        if (scrollWatcher == null) {
            scrollWatcher = new ScrollWatcher(null);
            addOnScrollListener(scrollWatcher);
        }
    }

    /** onScrollStart, onScrolling, onScrollTouchReleased and onScrollEnd go to the segment. */
    void setScrollEventsWidget(SegmentedWidget widget) {
        // A watcher that already has a segment is kept, so only the first segment passed here
        // takes effect.
        if (scrollWatcher == null || scrollWatcher.widget == null) {
            removeOnScrollListener(scrollWatcher);
            scrollWatcher = new ScrollWatcher(widget);
            addOnScrollListener(scrollWatcher);
        }
    }

    void setItemMoveListener(ItemMoveListener listener) {
        itemMoveListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The tracker sees every event while a refresh row exists, even ones a child goes on to
        // consume; ACTION_DOWN starts a new gesture.
        if (hasPullRow() || hasPushRow()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                tracker.onTouchDown(event);
            } else {
                tracker.onTouchEvent(event);
            }
        }
        boolean handled = super.dispatchTouchEvent(event);
        int action = event.getActionMasked();
        // At the end of every gesture, up or cancel, event 2 is reported with NO_POSITION for both
        // positions, whether or not any row handled the touch; the dispatch result is returned
        // unchanged.
        if (itemMoveListener != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            itemMoveListener.notifyDragEvent(2, NO_POSITION, NO_POSITION);
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The handler sees each event before the list decides whether to take the gesture from its
        // children, and has no say in that decision.
        if (touchListener != null) {
            touchListener.onDragEvent(event);
        }
        return super.onInterceptTouchEvent(event);
    }

    // ScrollStateListener: the tracker's vertical path is the top end, its horizontal path the bottom

    /** 0 while the pull row shows at the top, else 1. */
    @Override
    public int getPointerCount() {
        LayoutManager layout = getLayoutManager();
        // Position 0 is the pull row. Without a pull row or a linear manager, this always returns
        // 1.
        return hasPullRow() && layout instanceof LinearLayoutManager
                && ((LinearLayoutManager) layout).findFirstVisibleItemPosition() == 0 ? 0 : 1;
    }

    /** How much of the pull row shows. */
    @Override
    public int getScrollOffset() {
        // The pull row's bottom edge, in list coordinates, is how far it reaches into view; a
        // detached row counts as 0.
        return pullView != null && pullView.getParent() == this ? pullView.getBottom() : 0;
    }

    @Override
    public boolean canScrollVertically() {
        // The vertical path, the top end, is active only while a pull row exists.
        return hasPullRow();
    }

    /** The push row shows at the bottom. */
    @Override
    public boolean canScrollHorizontally() {
        return hasPushRow() && pushView != null && pushView.getParent() == this;
    }

    @Override
    public void onVerticalStateChanged(int state) {
        if (pullView != null && state < 3) {
            // States 0 to 2 set the pull text: 2 shows the release text (index 1), and 0 or 1 show
            // the pull text (index 0). States from 3 up leave the text alone.
            pullView.setText(texts[state == 2 ? 1 : 0]);
        }
    }

    @Override
    public void onHorizontalStateChanged(int state) {
        if (pushView != null && state < 7) {
            // States 4 to 6 set the push text: 6 shows the release text (index 3), and 4 or 5 show
            // the push text (index 2). 7 leaves it alone.
            pushView.setText(texts[state == 6 ? 3 : 2]);
        }
    }

    @Override
    public void onVerticalRelease() {
        // No null check: the tracker receives touches only while hasPullRow or hasPushRow is true,
        // and both require a listener.
        scrollEventListener.onVerticalEnd();
    }

    @Override
    public void onHorizontalRelease() {
        scrollEventListener.onHorizontalEnd();
    }

    @Override
    public void onVerticalEnd() {
        // Both ends finish the same way, with a scroll reset on the listener.
        scrollEventListener.onScrollReset();
    }

    @Override
    public void onHorizontalEnd() {
        scrollEventListener.onScrollReset();
    }

    @Override
    public void onVerticalScroll(int distance) {
    }

    @Override
    public void onHorizontalScroll(int distance) {
    }

    @Override
    public void resetVerticalState() {
        // Reset means showing the rest text: state 0 for the pull row here, state 4 for the push
        // row below.
        onVerticalStateChanged(0);
    }

    @Override
    public void resetHorizontalState() {
        onHorizontalStateChanged(4);
    }

    /**
     * Tells the segment of its scroll states and scrolling, and reports reaching the beginning or
     * the end (the refresh rows aside).
     */
    private final class ScrollWatcher extends RecyclerView.OnScrollListener {
        final SegmentedWidget widget;
        private int state = SCROLL_STATE_IDLE;

        ScrollWatcher(SegmentedWidget widget) {
            this.widget = widget;
        }

        @Override
        public void onScrollStateChanged(RecyclerView list, int newState) {
            if (widget != null) {
                // A fling gives start, then touch released when dragging turns to settling, then
                // end at idle. A drag let go without a fling goes straight from dragging to idle,
                // firing touch released and end together.
                if (newState == SCROLL_STATE_DRAGGING) {
                    widget.dispatchEvent(SegmentedWidget.onScrollStartKey);
                } else if (state == SCROLL_STATE_DRAGGING) {
                    widget.dispatchEvent(SegmentedWidget.onScrollTouchReleasedKey);
                }
                if (newState == SCROLL_STATE_IDLE) {
                    widget.dispatchEvent(SegmentedWidget.onScrollEndKey);
                }
            }
            // Recorded even without a segment, so the release test always compares against the
            // real previous state.
            state = newState;
        }

        @Override
        public void onScrolled(RecyclerView list, int dx, int dy) {
            if (widget != null) {
                // Fires on every scroll step, before the end checks.
                widget.dispatchEvent(SegmentedWidget.onScrollingKey);
            }
            // End tracking needs a listener, a linear manager and an adapter; otherwise
            // atBeginning and atEnd keep their old values.
            if (scrollEventListener == null || !(getLayoutManager() instanceof LinearLayoutManager) || getAdapter() == null) {
                return;
            }
            LinearLayoutManager layout = (LinearLayoutManager) getLayoutManager();
            int first = layout.findFirstCompletelyVisibleItemPosition();
            // With a pull row, the first real row is position 1, so position 0 or 1 fully visible
            // counts as the beginning. NO_POSITION, meaning no fully visible row, never counts.
            boolean beginning = first != NO_POSITION && first <= (hasPullRow() ? 1 : 0);
            // The last real row sits just before the push row: with 10 items and a push row, the
            // end is reached when position 8 is fully visible. An empty adapter without a push row
            // gives -1 >= -1, so it counts as at the end.
            boolean end = layout.findLastCompletelyVisibleItemPosition() >= getAdapter().getItemCount() - (hasPushRow() ? 2 : 1);
            // Start events fire only on arriving at an end, and only in the directions the
            // listener calls scrollable; the flags update either way.
            if (beginning && !atBeginning && scrollEventListener.isVerticalScrollable()) {
                scrollEventListener.onVerticalStart();
            }
            if (end && !atEnd && scrollEventListener.isHorizontalScrollable()) {
                scrollEventListener.onHorizontalStart();
            }
            atBeginning = beginning;
            atEnd = end;
        }
    }
}
