/*
 * Lays out child views at positions that a flex layout pass has already computed, and can also act
 * as the scrolling content of a wrapper view. onMeasure resolves this container's own size from
 * its encoded width and height through LayoutUnits, stores that size in flexParams.bounds and runs
 * the flex node. It then groups children by z-index for drawing and hands off to the
 * FlexLayoutStrategy for flexDirection. onLayout places each child at its stored bounds. In native
 * scroll mode createScrollView wraps this view in a FlexLayoutView, and background, margins,
 * visibility, accessibility and scroll settings are sent to that wrapper. Scroll requests are
 * recorded in the pending fields and then run at once or posted to the wrapper.
 */
package app.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.BoxView;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.BoxLayoutUtils;
import com.solvavo.api.ui.ChildViewHost;
import com.solvavo.api.ui.SelfScrollingView;

/**
 * A custom view that enables flexible layout approach
 */
public final class FlexContainer extends ViewGroup implements ChildViewHost, SelfScrollingView,
        FlexLayoutHost, FlexMeasurable, FlexScrollable {

    /**
     * Skins kept after conversion so that refreshStyles can rebuild both drawables from them.
     * Setting a skin does not repaint anything until applyBackground runs.
     */
    private Skin normalStyle = null,
            focusedStyle = null;
    /**
     * Drawables built from the two skins. applyBackground combines them into the view background,
     * and cleanup detaches and drops them.
     */
    private Drawable normalDrawable,
            focusedDrawable;

    /**
     * Layout parameters of this container itself. onMeasure reads the encoded width, height and
     * content size from it and writes the resolved size into its bounds.
     */
    protected FlexLayoutParams flexParams;

    /**
     * Maps a z-index key to a SparseIntArray of child indexes, kept in the order the children were
     * added. onMeasure rebuilds it whenever it is empty, and getChildDrawingOrder reads it. Every
     * child with a zIndex of 1 or less goes into the group keyed 1.
     */
    private SparseArray drawingOrderGroups = new SparseArray<>();
    /**
     * Rebuilt on each applyBackground call that has a focused drawable, so the previous instance
     * is replaced rather than updated.
     */
    private StateListDrawable stateBackground;
    /**
     * Map of touch gesture detectors list keyed using Widget IDs.
     */
    SparseArray<SparseArray<GestureDetector>> touchGestureDetectors = new SparseArray<>();
    /**
     * Map of scale gesture detectors list keyed using Widget IDs.
     */
    SparseArray<SparseArray<ScaleGestureDetector>> scaleGestureDetectors = new SparseArray<>();
    /**
     * Padding that is applied on the {@code normalDrawable} and the
     * {@code focusedDrawable} before the drawables are used for rendering
     * the background view. May be <tt>null</tt>.
     */
    private Rect drawablePadding = null;
    /**
     * Selects the FlexLayoutStrategy used in onMeasure. In measureNativeScroll, direction 2 sums
     * child widths and direction 3 sums child heights, while the other direction takes the
     * farthest child edge.
     */
    private int flexDirection = 1;
    /**
     * Set once refreshLayout has applied the background, so later refreshLayout calls do nothing
     * until resetLayoutDirty clears it.
     */
    private boolean layoutDirty = false;
    /**
     * Whether this container scrolls natively inside {@link #scrollView}.
     */
    boolean nativeScrollMode = false;
    /**
     * Current enabled state compared by setScrollable, which returns early when the requested
     * state is the same.
     */
    private boolean scrollable = true;
    /**
     * Last margins given to setMargins, in left, top, right, bottom order. setMinHeight passes
     * them to BoxLayoutUtils.contentHeight.
     */
    private int[] marginValues;
    /**
     * Unit passed along with every encoded dimension to LayoutUnits.resolveSize.
     */
    long defaultUnit = LayoutUnits.DEFAULT;
    /**
     * Set by each add or remove call. onMeasure consumes it to clear drawingOrderGroups, so that
     * child indexes that have become stale are not used for drawing order.
     */
    public boolean childrenChanged;
    /**
     * Read by dispatchDraw and by updateParentClipping on sibling and parent containers when
     * deciding whether clipping may be turned back on.
     */
    private boolean clipEnabled = true;
    /**
     * Flag that keeps track whether content description is important for accessibility
     */
    private boolean contentDescriptionImportant = false;

    /**
     * Scroll container that wraps this view in native scroll mode.
     */
    FlexLayoutView scrollView = null;

    /**
     * Scroll axis mode: 1 horizontal, 2 vertical, 3 both, 4 scrolling disabled.
     */
    private int scrollAxis = 1, savedScrollAxis = 1;

    /**
     * Flag to keep track of whether horizontal scroll bar is enabled
     */
    private boolean horizontalScrollBarEnabled = true;
    /**
     * Flag to keep track of whether vertical scroll bar is enabled
     */
    private boolean verticalScrollBar = true,
            /**
             * Flag passed on to the scroll container.
             */
            verticalScrollFlag = false;
    /**
     * Stored so that createScrollView can apply it to a wrapper that is created later.
     */
    private boolean fadingEdgeEnabled = true;
    /**
     * Default length already in pixels; setScrollFadingEdgeLength converts its argument the same
     * way.
     */
    private int fadingEdgeLength = Skin.toPixels(12);
    /**
     * Lets createScrollView leave the wrapper's own fading edge length alone unless a length was
     * set explicitly.
     */
    private boolean fadingEdgeLengthSet = false;

    /**
     * Kind of scroll operation last requested: 0 none, 1 to start, 2 to end,
     * 3 to child, 4 to coordinates.
     */
    int pendingScrollKind;
    /**
     * Edge argument of the last scroll-to-edge request.
     */
    int pendingScrollValue;
    /**
     * View to scroll to for a scroll-to-child request.
     */
    View scrollTargetView;
    /**
     * Flag to keep track of whether animated scrolling is enabled
     */
    boolean animatedScrollFlag = false;
    /**
     * Coordinates of the last scroll-to request.
     */
    long scrollXValue;
    long scrollYValue;

    /**
     * Last value from setScrollVisibility, applied to the wrapper when createScrollView builds it.
     */
    private int initialVisibility = View.VISIBLE;
    /**
     * Cleared after the first layout pass.
     */
    boolean firstLayout = true;
    /**
     * -1 means unset. Otherwise onMeasure uses it as the reference size when resolving the encoded
     * height under a non-container parent.
     */
    int fixedHeight = -1;
    /**
     * Background spec whose drawable, when present, replaces the styled
     * backgrounds. May be <tt>null</tt>.
     */
    private RippleBackground backgroundSpec = null;
    /**
     * Receives the intercepted touch events.
     */
    DragEventHandler touchListener;

    boolean scrolledDuringTouch = false;
    /** A scroll is in progress: set at its first change, cleared when it ends. */
    boolean scrolling = false;
    /** A finger is down on the scroll view. */
    boolean touching = false;

    /**
     * Flag that enables height to be wrapped around its content.
     */
    private boolean wrapContentHeight = false;
    /**
     * Flag that enables width to be wrapped around its content.
     */
    private boolean wrapContentWidth = false;
    /**
     * Flag that makes the height resolve against the height spec.
     */
    private boolean fixedWidthFlag = false;

    /**
     * Flag that makes the height resolve against the height spec.
     */
    private boolean fixedHeightFlag = false;

    /**
     * Notified at the end of every onLayout pass through dispatchLayoutEnd.
     */
    private ContainerListener layoutListener;
    // Handler used to post runnables while the view is detached from the window.
    private Handler mHandler;
    /**
     * Read only under a BoxView parent in onMeasure, where it keeps the spec width instead of the
     * resolved one.
     */
    protected boolean fixedWidthEnabled;
    /**
     * Under a BoxView parent this keeps an EXACTLY height spec instead of the resolved height.
     * setMinHeight also does nothing unless it is set.
     */
    protected boolean fixedHeightEnabled;
    
    /**
     * Stores the flag before updateClipping runs, so updateParentClipping sees this container's
     * new state when it checks siblings.
     */
    public final void setClipEnabled(boolean enabled) {
        this.clipEnabled = enabled;
        updateClipping(this.clipEnabled);
    }

    public final boolean isClipEnabled() {
        return this.clipEnabled;
    }

    public final void setLayoutListener(ContainerListener listener) {
        this.layoutListener = listener;
    }

    /**
     * Only software and hardware requests are honored. Any other mode, including LAYER_TYPE_NONE,
     * falls back to the layer type captured in the constructor. setLayerType is called only when
     * the type actually changes, which avoids rebuilding an unchanged layer.
     */
    public final void setLayerMode(int mode) {
        int type = originalLayerType;
        if (mode == LAYER_TYPE_SOFTWARE) {
            type = LAYER_TYPE_SOFTWARE;
        } else if (mode == LAYER_TYPE_HARDWARE) {
            type = LAYER_TYPE_HARDWARE;
        }
        if (type != getLayerType()) {
            setLayerType(type, null);
        }
    }

    /**
     * Layer type the view had right after construction. setLayerMode falls back to it.
     */
    private int originalLayerType;

    /**
     * Enabling children drawing order makes the framework ask getChildDrawingOrder, which applies
     * the z-index groups. The wrapper layout params start as wrap-content on both axes, and
     * setMargins and setWeight later adjust them.
     */
    public FlexContainer(Context context) {
        super(context);
        registerPreDrawListener();
        setChildrenDrawingOrderEnabled(true);

        this.scrollLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // The layer type can be overridden once the flexRadius is known.
        this.originalLayerType = getLayerType();
    }

    /**
     * Each call attaches a new FlexPreDrawLister for this container to the view tree observer that
     * is current at that moment.
     */
    private void registerPreDrawListener() {
        this.getViewTreeObserver().addOnPreDrawListener(new FlexPreDrawLister(this));
    }

    /**
     * Returns this container as the ViewGroup behind the ChildViewHost interface.
     */
    @Override
    public final ViewGroup getSelf() {
        return this;
    }

    /**
     * Enables/disables the clipping rects for this container and its children
     * while clipping is active.
     *
     * @param clip Enabled if <tt>true</tt>, disabled otherwise.
     */
    final void updateClipping(boolean clip) {

        // In native scroll mode the FlexLayoutView parent receives the clip value either way. This
        // view's own clip flags are only switched off here, never back on, and the parent-chain
        // update below is skipped.
        if (this.nativeScrollMode) {
            if (!clip) {
                // Clipping is turned off. So, children must not be clipped.
                this.setClipChildren(clip);
                this.setClipToPadding(clip);
            }

            ViewParent parent = this.getParent();
            if (parent instanceof FlexLayoutView) {

                FlexLayoutView scrollView = (FlexLayoutView) parent;
                scrollView.setClipping(clip);
            }

            return;
        }

        // Outside scroll mode the parent is updated first, then this container's own child and
        // padding clipping.
        updateParentClipping(this.getParent(), clip);
        this.setClipChildren(clip);
        this.setClipToPadding(clip);
    }

    /**
     * Turning clipping off clears the parent's clipChildren at once, so that content drawn outside
     * this container is not cut at the parent's edge. Turning it on restores the parent only when
     * no child of that parent still has clipping off. For example, with sibling containers A and B
     * both unclipped, re-enabling A finds B in the loop and leaves the parent unclipped.
     */
    void updateParentClipping(ViewParent parent, boolean clip) {
        if (parent instanceof ViewGroup) {
            ViewGroup parentVg = (ViewGroup) parent;
            if (!clip) {
                // Clipping is turned off. So, children must not be clipped.
                parentVg.setClipChildren(clip);
                return;
            }

            // Clipping is turned on. Re-enable it on the parent only if no sibling container has clipping disabled.
            boolean hasUnclippedSibling = false;
            // Clipping is turned back on for the parent only when the parent is a FlexContainer
            // with clipping off, or a plain parent that reports clipping off. getClipChildren
            // exists only from API 18, hence the version check.
            if (parentVg instanceof FlexContainer ? !((FlexContainer) parentVg).isClipEnabled() : (KonyMain
                    .mSDKVersion > 17 && !parentVg.getClipChildren())) {
                // The calling container has already stored clipEnabled as true, so only the other
                // children can block re-enabling. Any non-container view that is not a
                // FlexLayoutView is not counted.
                int count = parentVg.getChildCount();
                for (int index = 0; index < count; index++) {

                    View child = parentVg.getChildAt(index);
                    if (child instanceof FlexContainer ? !((FlexContainer) child).isClipEnabled()
                            : child instanceof FlexLayoutView && !((FlexLayoutView) child).getClipChildren()) {
                        hasUnclippedSibling = true;
                        break;
                    }
                }

                if (!hasUnclippedSibling) {
                    parentVg.setClipChildren(clip);
                }
            }
        }
    }

    /**
     * params must be non-null. Any bounds it already held are replaced by a fresh ViewBounds.
     */
    @Override
    public final void setFlexParams(FlexLayoutParams params) {
        this.flexParams = params;

        /*
         * Initialize bounds to avoid lot of null pointer checks.
         */
        this.flexParams.bounds = new ViewBounds();
    }

    public final FlexLayoutParams getFlexParams() {
        return this.flexParams;
    }

    /**
     * A PathDrawable is marked as a container background. A null skin clears the drawable. Nothing
     * is repainted until applyBackground runs.
     */
    public final void setNormalStyle(Skin normalStyle) {
        this.normalStyle = normalStyle;
        if (this.normalStyle != null) {
            this.normalDrawable = this.normalStyle.toDrawable();
            if (this.normalDrawable instanceof PathDrawable) {
                ((PathDrawable) this.normalDrawable)
                        .setContainerBackground(true);
            }

        } else {
            this.normalDrawable = null;
        }
    }

    /**
     * A focused skin also makes the view focusable so that the focused state can be reached.
     * Passing null clears the drawable but leaves focusability as it was.
     */
    public final void setFocusedStyle(Skin focusedStyle) {
        this.focusedStyle = focusedStyle;
        if (this.focusedStyle != null) {
            this.focusedDrawable = this.focusedStyle.toDrawable();
            if (this.focusedDrawable instanceof PathDrawable) {
                ((PathDrawable) this.focusedDrawable)
                        .setContainerBackground(true);
            }

            setFocusable(true);
        } else {
            this.focusedDrawable = null;
        }
    }

    /**
     * Precedence is as follows. A drawable from backgroundSpec wins and makes the view clickable.
     * Otherwise the padding is pushed into any PathDrawable, and then either a state list or the
     * plain normal drawable is set. The normalDrawable may be null, which leaves no background.
     */
    public final void applyBackground() {

        Drawable background = null;
        if (this.backgroundSpec != null) {
            background = this.backgroundSpec.getDrawable();
        }

        if (background != null) {
            setBackgroundDrawable(background);

            setClickable(true);
            return;
        }

        // The padding is applied before creating any StateListDrawable.
        if (this.drawablePadding != null) {
            if (this.focusedDrawable instanceof PathDrawable) {
                ((PathDrawable) this.focusedDrawable)
                        .setInnerPadding(this.drawablePadding);
            }

            if (this.drawablePadding != null) {
                if (this.normalDrawable instanceof PathDrawable) {
                    ((PathDrawable) this.normalDrawable)
                            .setInnerPadding(this.drawablePadding);
                }

            }
        }

        // StateListDrawable uses the first entry that matches, so the focused and pressed entries
        // must come before the general enabled entry. In the other order, every enabled state
        // would pick the normal drawable.
        if (this.focusedDrawable != null) {
            this.stateBackground = new StateListDrawable();
            this.stateBackground
                    .addState(FOCUSED_STATE_SET, this.focusedDrawable);
            this.stateBackground.addState(PRESSED_ENABLED_STATE_SET,
                    this.focusedDrawable);
            this.stateBackground
                    .addState(ENABLED_STATE_SET, this.normalDrawable);
            // In native scroll mode with a wrapper, the background is set on the wrapper and
            // cleared here, so only one of the two views paints it.
            if (this.nativeScrollMode && scrollView != null) {
                scrollView.setBackgroundDrawable(this.stateBackground);
                this.setBackgroundDrawable(null);
            } else {
                setBackgroundDrawable(this.stateBackground);
            }
        } else {
            if (this.nativeScrollMode && scrollView != null) {
                scrollView.setBackgroundDrawable(this.normalDrawable);
                this.setBackgroundDrawable(null);
            } else {
                setBackgroundDrawable(this.normalDrawable);
            }
        }
    }

    /**
     * Flags the change so that the next onMeasure rebuilds the z-index groups from the current
     * child indexes.
     */
    @Override
    public final void removeChildView(View view) {
        super.removeView(view);
        childrenChanged = true;
    }

    @Override
    public final void addChildView(View view) {
        super.addView(view);
        childrenChanged = true;
    }

    /**
     * An index past the end is clamped to the end. For example, with 3 children, index 7 becomes 3
     * and the view is appended.
     */
    @Override
    public final void addChildAtIndex(View view, int index) {
        int childCount = getChildCount();
        int destIndex = index > childCount ? childCount : index;
        super.addView(view, destIndex);
        childrenChanged = true;
    }

    @Override
    public final void addChildAtIndexWithParams(View view, int index, LayoutParams params) {
        int childCount = getChildCount();
        int destIndex = index > childCount ? childCount : index;
        super.addView(view, destIndex, params);
        childrenChanged = true;
    }

    @Override
    public final void addChildWithParams(View view, LayoutParams params) {
        super.addView(view, params);
        childrenChanged = true;
        getChildCount();

    }

    /**
     * Intentionally does nothing. Child arrangement follows flexDirection instead, which is set
     * through setFlexDirection.
     */
    @Override
    public final void setOrientation(int orientation) {
    }

    /**
     * The value is always recorded for a wrapper created later. In native mode only an existing
     * wrapper changes visibility and a pre-draw listener is added again. If no wrapper exists yet,
     * nothing visible changes.
     */
    public final void setScrollVisibility(int visible) {
        initialVisibility = visible;
        if (this.nativeScrollMode) {
            if (scrollView != null) {
                scrollView.setVisibility(visible);
                registerPreDrawListener();
            }
        } else {
            super.setVisibility(visible);

        }
    }

    /**
     * Only LinearLayout params carry gravity. Assigning the params back makes the change take
     * effect in a new layout.
     */
    public final void setGravityValue(int gravity) {
        LayoutParams params = this.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) params;
            linearParams.gravity = gravity;
            this.setLayoutParams(linearParams);
        }
    }

    /**
     * Treats the groups as one sequence in ascending key order, which SparseArray keeps, and maps
     * drawing position i to a child index. Example: child 0 with zIndex 5 and children 1 and 2
     * with zIndex 1 give the groups {1:[1,2], 5:[0]}. Position 0 maps to 1, position 1 maps to 2
     * and position 2 maps to 0, so child 0 is drawn last and on top. A position not found in any
     * group maps to child 0.
     */
    @Override
    protected final int getChildDrawingOrder(int childCount, int i) {
        int temp = 0;
        boolean notMatched = true;

        if (drawingOrderGroups != null && drawingOrderGroups.size() > 0) {
            for (int key = 0; key < drawingOrderGroups.size(); key++) {
                int keyValue = drawingOrderGroups.keyAt(key);
                SparseIntArray zIncdx = (SparseIntArray) drawingOrderGroups.get(keyValue);
                if (zIncdx != null) {
                    for (int j = 0; j < zIncdx.size(); j++) {
                        if (temp == i) {
                            i = zIncdx.get(j);
                            notMatched = false;
                            break;
                        } else {
                            temp++;
                        }
                    }
                }
                if (!notMatched) {
                    break;
                }
            }

            if (notMatched) {
                i = 0;
            }
        } else {
            // With no groups built yet, the framework's default order is used.
            i = super.getChildDrawingOrder(childCount, i);
        }
        return i;
    }

    /**
     * Stores the bounds of the children resolved as part of flex layout
     * computation in the corresponding bounds object associated with each
     * view. This information is used in the <tt>onLayout</tt> operation of
     * <tt>FlexContainer</tt> to render the components in correct positions.
     *
     * @param child {@code View}, directly added to the {@link FlexContainer}.
     * @return Measured dimensions of the specified child during its invocation.
     */
    public static int[] measureChild(View child, FlexLayoutParams params) {
        // The bounds width and height are passed as-is as the measure specs. A GONE child is not
        // measured, but its existing measured size is still copied into its layout params.
        if (child.getVisibility() != View.GONE) {
            child.measure(params.bounds.width, params.bounds.height);
        }
        //width
        ((ViewGroup.LayoutParams) params).width = child.getMeasuredWidth();
        //height
        ((ViewGroup.LayoutParams) params).height = child.getMeasuredHeight();

        return new int[] { child.getMeasuredWidth(), child.getMeasuredHeight() };
    }

    /**
     * Triggers the flex layout calculations on the specified child.
     */
    public final void layoutChild(View child) {
        // With a child, only that child's flex node runs. The child's params must be
        // FlexLayoutParams. With null, this container's own node runs instead.
        if (child != null) {
            FlexLayoutParams params = (FlexLayoutParams) child.getLayoutParams();
            if (params.flexNode != null) {
                params.flexNode.doLayout();
            }
            return;
        }
        if (this.flexParams.flexNode != null) {
            this.flexParams.flexNode.doLayout();
        }
    }

    /**
     * Method controls the orientation of scrolling<br>
     * <b>1</b> : Horizontal <br>
     * <b>2</b> : Vertical <br>
     * <b>3</b> : Both directions <br>
     * <b>4</b> : No Scroll
     *
     * @param axis
     */
    @Override
    public final void setScrollAxisMode(int axis) {
        // The axis is stored even when no wrapper exists, so that createScrollView and
        // measureNativeScroll can use it. Calling this while scrolling is disabled overwrites the
        // axis of 4, and a later setScrollable(true) restores savedScrollAxis rather than this
        // value.
        this.scrollAxis = axis;
        if (scrollView != null) {
            this.scrollView.setScrollAxisMode(this.scrollAxis);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // In native scroll mode the container's own size resolution is skipped, and
        // measureNativeScroll sets the measured size at the end instead.
        if (!this.nativeScrollMode) {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.getParent();
            }

            int calculatedWidth = MeasureSpec.getSize(widthMeasureSpec);
            int calculatedHeight = MeasureSpec.getSize(heightMeasureSpec);

            final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

            // The measurements and resolution are different for the
            // root and non-root level containers.
            if (parent instanceof FlexContainer) {
                if (widthMode != MeasureSpec.EXACTLY) {
                    calculatedWidth = (int) LayoutUnits.resolveSize(
                            this.flexParams.width, this.defaultUnit,
                            calculatedWidth);
                }

                if (heightMode != MeasureSpec.EXACTLY) {
                    calculatedHeight = (int) LayoutUnits
                            .resolveSize(this.flexParams.height,
                                    this.defaultUnit, calculatedHeight);
                }
            } else {
                // At the root, the width is resolved against the spec width. An unset width falls
                // back to the configured FlexContainerWidth.
                int tempWidth = 0;
                int tempHeight = 0;

                // 9221120237041090560L marks an unset dimension; the configured container size is used then.
                tempWidth = (int) LayoutUnits.resolveSize(
                        this.flexParams.width == 9221120237041090560L
                                ? ConfigReader.getLong("FlexContainerWidth")
                                : this.flexParams.width,
                        this.defaultUnit, calculatedWidth);

                // An unset height is resolved from the configured default, with the spec width as
                // its reference. With wrap width plus wrap height or a fixed flag, a provisional
                // measured size is set first, so that the strategy's measureHeight runs after this
                // view already has a size, and its result becomes the height.
                if (this.flexParams.height == 9221120237041090560L) {
                    tempHeight = (int) LayoutUnits.resolveSize(
                            ConfigReader.getLong("FlexContainerHeight"),
                            this.defaultUnit, calculatedWidth);
                    if (this.wrapContentWidth && (this.wrapContentHeight || this.fixedWidthFlag
                            || this.fixedHeightFlag)) {
                        this.setMeasuredDimension(tempWidth, tempHeight);
                        tempHeight = FlexLayoutStrategy.forDirection(flexDirection).measureHeight(this, tempHeight);
                    }
                } else if (this.fixedHeight != -1) {
                    tempHeight = (int) LayoutUnits.resolveSize(
                            this.flexParams.height, this.defaultUnit,
                            fixedHeight);
                } else if (this.wrapContentHeight) {
                    if (this.flexParams.height == 9221120237041090560L) {
                        tempHeight = 0;
                    } else {
                        // When the height's unit equals that value, or the height carries unit 0
                        // and the default unit equals it, the height comes from the configured
                        // SegUITemplateHeight instead.
                        long unit = LayoutUnits.unitOf(this.flexParams.height);
                        if (unit == 536870912L
                                || (unit == 0L &&
                                this.defaultUnit == 536870912L)) {
                            long templateHeight = ConfigReader.getLong("SegUITemplateHeight");
                            tempHeight = (int) LayoutUnits.resolveSize(
                                    templateHeight, this.defaultUnit, 0);
                        } else {
                            tempHeight = (int) LayoutUnits.resolveSize(
                                    this.flexParams.height, this.defaultUnit,
                                    fixedHeight);
                        }
                    }
                } else if (this.fixedWidthFlag || this.fixedHeightFlag) {
                    tempHeight = (int) LayoutUnits.resolveSize(
                            this.flexParams.height, this.defaultUnit,
                            calculatedHeight);
                } else {
                    tempHeight = (int) LayoutUnits.resolveSize(
                            this.flexParams.height, this.defaultUnit,
                            calculatedWidth);
                }

                if (parent instanceof BoxView) {
                    BoxView segment = (BoxView) parent;
                    int segmentWidth;
                    int segmentHeight;

                    // A weighted BoxView resolves set sizes against the spec width divided by the
                    // weight. For example, a spec width of 600 with weight 2 gives a reference of
                    // 300. A weight of 0 makes the float quotient infinite, which the int cast
                    // turns into Integer.MAX_VALUE.
                    if (segment.isWeighted()) {
                        // Sizes are resolved against the width divided by the weight.
                        LinearLayout.LayoutParams segParams = (LinearLayout.LayoutParams) this.getLayoutParams();
                        int weightedSize = (int) (calculatedWidth / segParams.weight);
                        segmentWidth = this.flexParams.width != 9221120237041090560L
                                ? (int) LayoutUnits.resolveSize(this.flexParams.width, this.defaultUnit,
                                        weightedSize)
                                : tempWidth;
                        segmentHeight = this.flexParams.height != 9221120237041090560L
                                ? (int) LayoutUnits.resolveSize(this.flexParams.height, this.defaultUnit,
                                        weightedSize)
                                : tempHeight;
                    } else {
                        // A non-weighted BoxView resolves both sizes against the parent's measured
                        // width from its previous measure.
                        int parentWidth = parent.getMeasuredWidth();
                        segmentWidth = (int) LayoutUnits.resolveSize(
                                this.flexParams.width == 9221120237041090560L
                                        ? ConfigReader.getLong("FlexContainerWidth")
                                        : this.flexParams.width,
                                this.defaultUnit, parentWidth);
                        segmentHeight = (int) LayoutUnits.resolveSize(
                                this.flexParams.height == 9221120237041090560L
                                        ? ConfigReader.getLong("FlexContainerHeight")
                                        : this.flexParams.height,
                                this.defaultUnit, parentWidth);
                    }

                    // fixedWidthEnabled, or a segment reporting orientation 1, keeps the spec
                    // width instead of the resolved one.
                    if (this.fixedWidthEnabled || segment.getOrientation() == 1) {
                        segmentWidth = calculatedWidth;
                    }

                    // The resolved height replaces the spec height unless fixed height is enabled
                    // and the spec is EXACTLY.
                    if (!this.fixedHeightEnabled || heightMode != MeasureSpec.EXACTLY) {
                        calculatedHeight = segmentHeight;
                    }
                    calculatedWidth = segmentWidth;
                } else {
                    // Under other parents the width is always the resolved one. The height is
                    // resolved unless the spec is EXACTLY and neither fixedHeight nor wrap height
                    // is set.
                    if (this.fixedHeight != -1 || this.wrapContentHeight
                            || heightMode != MeasureSpec.EXACTLY) {
                        calculatedHeight = tempHeight;
                    }
                    calculatedWidth = tempWidth;
                }

                // The bounds are written before layoutChild(null), so this container's resolved
                // size is in place when its own flex node lays out.
                this.flexParams.bounds.x = this.getLeft();
                this.flexParams.bounds.y = this.getTop();
                this.flexParams.bounds.height = calculatedHeight;
                this.flexParams.bounds.width = calculatedWidth;
                layoutChild(null);
            }

            this.setMeasuredDimension(calculatedWidth,
                    calculatedHeight);
            // Pivots are applied on SDK 11 and later, using the stored SDK version.
            if (KonyMain.mSDKVersion >= 11) {
                FlexAligner.applyPivot(this, flexParams.pivotX, flexParams.pivotY);
            }
        }

        // Draw the child in the order of their Z-Index.
        if (drawingOrderGroups != null && childrenChanged) {
            drawingOrderGroups.clear();
            childrenChanged = false;
        }

        // Each child's params must be FlexLayoutParams. Appending with the current size as the key
        // keeps the children in index order within a group.
        if (drawingOrderGroups != null && drawingOrderGroups.size() == 0) {
            for (int incdx = 0; incdx < getChildCount(); incdx++) {
                FlexLayoutParams chdParams = (FlexLayoutParams) getChildAt(
                        incdx).getLayoutParams();
                if (chdParams.zIndex > 1) {
                    SparseIntArray drawingOrder = (SparseIntArray) drawingOrderGroups
                            .get(chdParams.zIndex);
                    if (drawingOrder == null) {
                        drawingOrder = new SparseIntArray();
                    }
                    drawingOrder.append(drawingOrder.size(), incdx);
                    drawingOrderGroups.put(chdParams.zIndex, drawingOrder);
                } else {
                    SparseIntArray drawingOrder = (SparseIntArray) drawingOrderGroups
                            .get(1);
                    if (drawingOrder == null) {
                        drawingOrder = new SparseIntArray();
                    }
                    drawingOrder.append(drawingOrder.size(), incdx);
                    drawingOrderGroups.put(1, drawingOrder);
                }
            }
        }

        // The strategy lays out the children on every measure, in both scroll modes.
        FlexLayoutStrategy.forDirection(this.flexDirection).layoutChildren(this);

        // This runs last, so the content size it computes replaces any measured size set above.
        if (this.nativeScrollMode) {
            measureNativeScroll();
        }
    }

    /**
     * Measures the scrollable content: uses the content width/height when both are set,
     * otherwise the extent of the visible children, at least the parent's size.
     */
    private void measureNativeScroll() {
        int maxWidth = 0, maxHeight = 0;

        // When both content width and height are set, they are resolved against the parent's
        // measured size and used directly, and the children are ignored. The parent must be
        // non-null.
        if (this.flexParams.contentWidth != 9221120237041090560L &&
                this.flexParams.contentHeight != 9221120237041090560L) {
            final ViewGroup parent = (ViewGroup) getParent();

            maxWidth = (int) LayoutUnits.resolveSize(this.flexParams.contentWidth,
                    this.defaultUnit, parent.getMeasuredWidth());
            maxHeight = (int) LayoutUnits.resolveSize(this.flexParams.contentHeight,
                    this.defaultUnit, parent.getMeasuredHeight());

            this.setMeasuredDimension(maxWidth, maxHeight);

            if (this.stateListener != null) {
                this.stateListener.updateState(FlexContainerWidget.contentMeasuredWidthKey, maxWidth);
                this.stateListener.updateState(FlexContainerWidget.contentMeasuredHeightKey, maxHeight);
            }

            return;
        }

        // Each visible child with bounds contributes either its far edge, taken as a maximum, or
        // its margin-inclusive size, added as a sum. For example, with axis 1 and direction 2, two
        // children 100 wide with 10-pixel side margins add 120 each, giving a width of 240.
        int viewBottom, viewRight;
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            FlexLayoutParams params = (FlexLayoutParams) (childView.getLayoutParams());
            if (params == null || params.bounds == null ||
                    childView.getVisibility() == GONE) {
                continue;
            }

            viewRight = params.bounds.x + params.bounds.width;
            viewBottom = params.bounds.y + params.bounds.height;

            // The scroll axis picks which dimension accumulates. Axis 1 measures width from the
            // direction and height from the farthest bottom. Axis 2 is the mirror image of that.
            switch (this.scrollAxis) {
                case 1:
                    switch (this.flexDirection) {
                        case 1:
                        case 3:
                            if (viewRight > maxWidth) {
                                maxWidth = viewRight;
                            }

                            break;
                        case 2: {
                            int left = params.bounds.leftMargin;
                            int right = params.bounds.rightMargin;
                            int totalSize = left + params.bounds.width + right;

                            if (totalSize > 0) {
                                maxWidth += totalSize;
                            }

                            break;
                        }
                        default:
                            break;
                    }

                    if (viewBottom > maxHeight) {
                        maxHeight = viewBottom;
                    }

                    break;

                case 2:
                    switch (this.flexDirection) {
                        case 1:
                        case 2:
                            if (viewBottom > maxHeight) {
                                maxHeight = viewBottom;
                            }
                            break;

                        case 3: {
                            int top = params.bounds.topMargin;
                            int bottom = params.bounds.bottomMargin;
                            int totalSize = top + params.bounds.height + bottom;

                            if (totalSize > 0) {
                                maxHeight += totalSize;
                            }
                            break;
                        }
                        default:
                            break;
                    }

                    if (viewRight > maxWidth) {
                        maxWidth = viewRight;
                    }

                    break;

                // Axes 3 and 4 share rules, and only directions 1 to 3 contribute. Any other
                // direction leaves both sizes at 0 until the parent floor below applies.
                case 3:
                case 4:

                    switch (this.flexDirection) {
                        case 1:
                            if (viewRight > maxWidth) {
                                maxWidth = viewRight;
                            }

                            if (viewBottom > maxHeight) {
                                maxHeight = viewBottom;
                            }

                            break;

                        case 2: {
                            int left = params.bounds.leftMargin;
                            int right = params.bounds.rightMargin;
                            int totalSize = left + params.bounds.width + right;

                            if (totalSize > 0) {
                                maxWidth += totalSize;
                            }
                            if (viewBottom > maxHeight) {
                                maxHeight = viewBottom;
                            }

                            break;
                        }

                        case 3: {
                            if (viewRight > maxWidth) {
                                maxWidth = viewRight;
                            }

                            int top = params.bounds.topMargin;
                            int bottom = params.bounds.bottomMargin;
                            int totalSize = top + params.bounds.height + bottom;

                            if (totalSize > 0) {
                                maxHeight += totalSize;
                            }

                            break;
                        }
                        default:
                            break;
                    }

                    break;
                default:
                    break;
            }
        }

        // The content is never smaller than the parent.
        View parent = (View) (this.getParent());
        // The content is raised to at least the parent's size. For example, 240 of content in a
        // 360-wide parent is measured as 360.
        if (maxWidth < parent.getMeasuredWidth()) {
            maxWidth = parent.getMeasuredWidth();
        }

        if (maxHeight < parent.getMeasuredHeight()) {
            maxHeight = parent.getMeasuredHeight();
        }

        setMeasuredDimension(maxWidth, maxHeight);

        // The final content size is reported to the state sink, if one was set.
        if (this.stateListener != null) {
            this.stateListener.updateState(FlexContainerWidget.contentMeasuredWidthKey,
                    maxWidth);
            this.stateListener.updateState(FlexContainerWidget.contentMeasuredHeightKey, maxHeight);
        }
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The coordinates passed to onLayout are ignored. Each visible child is placed from the
        // bounds filled during measure, and those bounds must exist.
        int totalChildren = getChildCount();
        for (int index = 0; index < totalChildren; index++) {
            View view = getChildAt(index);
            if (view.getVisibility() == GONE) {
                continue;
            }

            FlexLayoutParams params = (FlexLayoutParams) view.getLayoutParams();

            left = params.bounds.x;
            top = params.bounds.y;
            int width = params.bounds.width;
            int height = params.bounds.height;
            //  layout the children.
            view.layout(left, top, left + width, top + height);
            if (KonyMain.mSDKVersion >= 11) {
                FlexAligner.applyPivot(view, params.pivotX, params.pivotY);
            }
        }

        // The listener hears about layout only after every child has been placed.
        if (this.layoutListener != null) {
            this.layoutListener.dispatchLayoutEnd();
        }

        this.firstLayout = false;
    }

    @Override
    protected final void dispatchDraw(Canvas canvas) {
        // Clipping to the background shape happens only outside native scroll mode. A state list
        // is first reduced to its current drawable, so the shape follows the view's state.
        if (this.clipEnabled && !this.nativeScrollMode) {
            Drawable drawable = getBackground();
            if (drawable != null && drawable instanceof StateListDrawable) {
                drawable = drawable.getCurrent();
            }
            if (drawable != null && drawable instanceof PathDrawable) {
                Path path = ((PathDrawable) drawable).getPath();
                // If clipPath throws, the rectangle of the resolved bounds is used instead, so
                // drawing still goes on with a clip.
                try {
                    canvas.clipPath(path);
                } catch (Exception ex) {
                    ViewBounds bound = flexParams.bounds;
                    canvas.clipRect(new Rect(0, 0, bound.width, bound.height));
                }
            } else {
                ViewBounds bound = flexParams.bounds;
                canvas.clipRect(new Rect(0, 0, bound.width, bound.height));
            }
        }

        super.dispatchDraw(canvas);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // The parent class decides interception on its own. The drag handler and gesture detectors
        // below only watch the events and do not change the result.
        boolean result = super.onInterceptTouchEvent(ev);
        int tgCount = touchGestureDetectors.size(), scCount = scaleGestureDetectors.size();
        GestureDetector gd = null;
        ScaleGestureDetector sgd = null;
        SparseArray gdList = null;
        SparseArray sgdList = null;
        // In native scroll mode, neither the drag handler nor the gesture detectors get events
        // here.
        if (!this.nativeScrollMode && touchListener != null) {
            touchListener.onDragEvent(ev);
        }
        if (!this.nativeScrollMode && ((tgCount > 0) || (scCount > 0))) {
            for (int incdx = 0; incdx < tgCount; incdx++) {
                gdList = touchGestureDetectors
                        .valueAt(incdx);
                for (int jncdx = 0; jncdx < gdList.size(); jncdx++) {
                    gd = (GestureDetector) gdList
                            .valueAt(jncdx);
                    gd.onTouchEvent(ev);
                }
            }

            for (int incdx = 0; incdx < scCount; incdx++) {
                sgdList = scaleGestureDetectors
                        .valueAt(incdx);
                for (int jncdx = 0; jncdx < sgdList.size(); jncdx++) {
                    sgd = (ScaleGestureDetector) sgdList
                            .valueAt(jncdx);
                    sgd.onTouchEvent(ev);
                }
            }
        }
        return result;
    }

    @Override
    public final boolean post(Runnable action) {
        // On API 24 and later a detached view's runnable goes to a new Handler on the calling
        // thread's Looper, rather than waiting for the view to attach. The calling thread must
        // have a Looper.
        if (Build.VERSION.SDK_INT >= 24) {
            if (action != null && !isAttachedToWindow()) {
                // The view is not attached to window.
                mHandler = new Handler();
                return mHandler.post(action);
            }
        }

        return super.post(action);
    }

    public final void setFixedWidth(boolean fixedWidth) {
        // Enables fixed-width handling, which onMeasure reads only under a BoxView parent.
        this.fixedWidthEnabled = true;
    }

    public final void setFixedHeight(boolean fixedHeight) {
        // Enables fixed-height handling under a BoxView parent and lets setMinHeight work.
        this.fixedHeightEnabled = true;
    }

    public final void setWeight(float weight) {
        LayoutParams params = this.getLayoutParams();
        // Only LinearLayout params take a weight. Setting the width to 0 lets the weight alone
        // decide the width.
        if (params instanceof LinearLayout.LayoutParams) {
            // In native mode the wrapper's params are changed without being reassigned, so the
            // change applies whenever those params are next set on the wrapper.
            if (this.nativeScrollMode) {
                scrollLayoutParams.width = 0;
                scrollLayoutParams.weight = weight;
            } else {
                params.width = 0;

                LinearLayout.LayoutParams linearParams =
                        (LinearLayout.LayoutParams) params;
                linearParams.weight = weight;
                this.setLayoutParams(params);
            }

        }
    }

    public final void resetLayoutDirty() {
        // Clearing the flag first makes the next refreshLayout reapply the background.
        this.layoutDirty = false;
        refreshLayout();
    }

    public final void refreshLayout() {
        // The background is applied at most once until resetLayoutDirty is called.
        if (!this.layoutDirty) {
            // apply the background styles at first
            applyBackground();
            this.layoutDirty = true;
        }
    }

    public final void setMargins(int[] margins) {
        // The array must hold at least four entries, in left, top, right, bottom order.
        this.marginValues = margins;
        int left = margins[0];
        int top = margins[1];
        int right = margins[2];
        int bottom = margins[3];

        // In native mode the wrapper carries the margins. The params object is updated even if the
        // wrapper is built later, and createScrollView applies it then.
        if (nativeScrollMode) {
            scrollLayoutParams.setMargins(left, top, right, bottom);
            if (scrollView != null) {
                scrollView.setLayoutParams(scrollLayoutParams);
            }
        } else {
            LayoutParams params = this.getLayoutParams();
            // Params without margins are left unchanged.
            if (params instanceof MarginLayoutParams) {
                MarginLayoutParams mlp = (MarginLayoutParams) params;
                mlp.setMargins(left, top, right, bottom);
                setLayoutParams(mlp);
            }
        }
    }

    public final void setPadding(int[] values) {
        // The padding is only stored here. applyBackground pushes it into PathDrawable
        // backgrounds.
        this.drawablePadding = new Rect();

        this.drawablePadding.left = values[0];
        this.drawablePadding.top = values[1];
        this.drawablePadding.right = values[2];
        this.drawablePadding.bottom = values[3];
    }

    public final void cleanup() {
        // Callbacks are detached so the drawables no longer point back at this view. Only the
        // normal drawable is recycled.
        if (this.normalDrawable != null) {
            this.normalDrawable.setCallback(null);
            Skin.recycle(this.normalDrawable);
        }

        if (this.focusedDrawable != null) {
            this.focusedDrawable.setCallback(null);
        }

        this.setBackgroundDrawable(null);

        this.normalDrawable = null;
        this.focusedDrawable = null;

        // Emptying the wrapper also detaches this container from it. After the wrapper reference
        // is cleared, a later getScrollView builds a new one.
        if (this.scrollView != null) {
            this.scrollView.removeAllViews();
        }
        this.scrollTargetView = null;

        this.scrollView = null;

        this.removeAllViews();
    }

    public final View getScrollView() {
        // Returns the view to insert into the hierarchy: the wrapper in native mode, created on
        // first call, or this container otherwise.
        return this.nativeScrollMode ? this.createScrollView() : this;
    }

    public final void refreshStyles() {
        // Rebuilding from the stored skins creates new drawables, so padding and state lists are
        // applied again from scratch.
        setNormalStyle(this.normalStyle);
        setFocusedStyle(this.focusedStyle);
        applyBackground();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // A disabled container swallows events by returning true, so they go neither to the
        // children nor back to the parent's handler.
        return isEnabled() ? super.dispatchTouchEvent(ev) : true;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent ev) {
        return isEnabled() ? super.dispatchKeyEvent(ev) : true;
    }

    @Override()
    public final void setFlexDirection(int direction) {
        // Takes effect at the next measure, through the strategy and measureNativeScroll.
        this.flexDirection = direction;
    }

    public final int getFlexDirection() {
        return this.flexDirection;
    }

    /**
     * Method to set horizontal scrollbar
     */
    @Override
    public final void setHorizontalScrollBar(boolean enabled) {
        // The flag is always stored, so createScrollView can apply it to a wrapper built later.
        this.horizontalScrollBarEnabled = enabled;
        if (scrollView != null) {
            this.scrollView
                    .setHorizontalScrollBarEnabled(this.horizontalScrollBarEnabled);
        }
    }

    /**
     * Method to set vertical scrollbar
     */
    @Override
    public final void setVerticalScrollBar(boolean enabled) {
        this.verticalScrollBar = enabled;
        if (scrollView != null) {
            this.scrollView.setVerticalScrollBarEnabled(this.verticalScrollBar);
        }
    }

    /**
     * Method to set the vertical scroll flag of the scroll container
     */
    @Override
    public final void setVerticalScrollFlag(boolean enabled) {
        this.verticalScrollFlag = enabled;
        if (scrollView != null) {
            this.scrollView
                    .setVerticalScrollFlag(this.verticalScrollFlag);
        }
    }

    /**
     * Scrolls to particular child
     *
     * @param scrollView FlexLayout wrapped over the container
     * @param view       To which the parent container shld scroll
     */
    private void scrollToView(com.solvavo.api.ui.TwoWayScrollView scrollView, View view) {
        // Scrolls to the child's left and top. The pending request is cleared only when the scroll
        // is actually issued, which needs the view, the passed wrapper and the wrapper field all
        // to be non-null.
        if (view != null) {
            int childLeft = view.getLeft();
            int childTop = view.getTop();
            if (scrollView != null) {
                if (this.scrollView != null) {
                    // Both smooth branches give the same call, so smoothScroll alone decides
                    // between smooth and instant scrolling here.
                    if (this.animatedScrollFlag && this.smoothScroll) {
                        scrollView.smoothScrollTo(childLeft, childTop);
                    } else if (this.smoothScroll) {
                        scrollView.smoothScrollTo(childLeft, childTop);
                    } else {
                        scrollView.scrollTo(childLeft, childTop);
                    }
                    this.pendingScrollKind = 0;
                }
            }
        }
    }

    /**
     * Method to scroll to particular child
     *
     * @param v
     * @param smoothScroll
     */
    public final void scrollToChild(View v, boolean smoothScroll) {
        // The request is recorded even when no wrapper exists yet. The target view is held until
        // cleanup or a later request replaces it.
        this.pendingScrollKind = 3;
        this.scrollTargetView = v;
        this.smoothScroll = smoothScroll; // store the smoothScroll flag instance variable to be used while scroll at showing time.
        if (this.scrollView == null) {
            return;
        } else {
            final com.solvavo.api.ui.TwoWayScrollView scrollView = this.scrollView;
            // Without animation the scroll runs at once; otherwise it is posted to the wrapper.
            if (!this.animatedScrollFlag) {
                scrollToView(scrollView, v);
            } else {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        // total scrollable area are known only after the layout, so deffering the scrollto call so that scrollto works.
                        scrollToView(scrollView, v);
                    }
                });
            }
        }
    }

    /**
     * Scrolls to edge.
     *
     * @param scrollView           FlexLayout wrapped over the container
     * @param side                 1 or 2, used when scrolling in both directions
     */
    private void scrollToEdge(com.solvavo.api.ui.TwoWayScrollView scrollView, int side) {
        // For axes other than 3 the target stays at 0,0, the content origin. For axis 3, side 1
        // resets X and keeps Y, side 2 resets Y and keeps X, and any other side goes to 0,0.
        if (scrollView != null) {
            if (this.scrollView != null) {
                int targetX = 0;
                int targetY = 0;
                if (this.scrollAxis == 3) {
                    if (side == 1) {
                        targetX = 0;
                        targetY = scrollView.getScrollY();
                    } else if (side == 2) {
                        targetX = scrollView.getScrollX();
                        targetY = 0;
                    }
                }
                // Only the animated path clears the pending request kind.
                if (this.animatedScrollFlag) {
                    scrollView.smoothScrollTo(targetX, targetY);
                    this.pendingScrollKind = 0;
                } else {
                    scrollView.scrollTo(targetX, targetY);
                }
            }
        }
    }

    /**
     * Function to scroll to particular edge
     *
     * @param side edge to scroll to
     */
    public final void scrollToStart(int side) {
        // The request is stored before the wrapper check, so it is recorded whether or not it can
        // run now.
        this.pendingScrollKind = 1;
        this.pendingScrollValue = side;
        if (this.scrollView == null) {
            return;
        } else {
            final com.solvavo.api.ui.TwoWayScrollView scrollView = this.scrollView;
            if (!this.animatedScrollFlag) {
                scrollToEdge(scrollView, side);
            } else {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        // total scrollable area are known only after the layout, so deffering the scrollto call so that scrollto works.
                        scrollToEdge(scrollView, side);
                    }
                });
            }
        }
    }

    /**
     * Enables or disables scrolling, restoring the previous scroll axis when enabled again.
     *
     * @param enabled <tt>true</tt> to allow scrolling
     */
    @Override
    public final void setScrollable(boolean enabled) {
        // Returning on an unchanged state protects savedScrollAxis. Without it, disabling twice
        // would save 4 and re-enabling would leave scrolling off.
        if (scrollable == enabled) {
            return;
        }

        this.scrollable = enabled;

        if (!this.scrollable) {
            this.savedScrollAxis = this.scrollAxis;
            this.scrollAxis = 4;
            if (scrollView != null) {
                scrollView.setScrollAxisMode(this.scrollAxis);
            }
        } else {
            // revert back to original axis
            this.scrollAxis = this.savedScrollAxis;
            if (scrollView != null) {
                scrollView.setScrollAxisMode(this.scrollAxis);
            }
        }
    }

    /**
     * Scrolls to the end edge of the scroll container.
     *
     * @param scrollView scroll container
     * @param side       1, 2 or 3 (both), used when scrolling in both directions
     */
    private void scrollToEdgeTarget(com.solvavo.api.ui.TwoWayScrollView scrollView, int side) {
        // The target is the content's full measured size. The method returns early when the
        // viewport edge already equals the content edge. Example: content 1000 wide with a
        // 400-wide viewport at scrollX 600 gives a right side of 1000, so nothing happens.
        if (scrollView != null && scrollView.getChildCount() != 0) {
            if (this.scrollView != null) {
                int targetX = 0;
                int targetY = 0;
                int scrollViewWidth = scrollView.getChildAt(0).getMeasuredWidth();
                int scrollViewHeight = scrollView.getChildAt(0).getMeasuredHeight();
                int childrightside = scrollView.getScrollX() + scrollView.getMeasuredWidth();
                int childbottomSide = scrollView.getScrollY() + scrollView.getMeasuredHeight();

                // Axes 1 and 4 both go to the right end.
                if (this.scrollAxis == 1 || this.scrollAxis == 4) {
                    // Already at the end edge.
                    if (childrightside == scrollViewWidth) {
                        return;
                    }
                    targetX = scrollViewWidth;
                    targetY = 0;
                } else if (this.scrollAxis == 2) {
                    if (childbottomSide == scrollViewHeight) {
                        return;
                    }
                    targetX = 0;
                    targetY = scrollViewHeight;
                } else if (this.scrollAxis == 3) {
                    // For axis 3, side 3 moves to the bottom-right corner and returns only when
                    // both edges are already reached. Any other side scrolls to 0,0.
                    if (side == 1) {
                        if (childrightside == scrollViewWidth) {
                            return;
                        }
                        targetX = scrollViewWidth;
                        targetY = scrollView.getScrollY();
                    } else if (side == 2) {
                        if (childbottomSide == scrollViewHeight) {
                            return;
                        }
                        targetX = scrollView.getScrollX();
                        targetY = scrollViewHeight;
                    } else if (side == 3) {
                        if (childrightside == scrollViewWidth && childbottomSide == scrollViewHeight) {
                            return;
                        }
                        targetX = scrollViewWidth;
                        targetY = scrollViewHeight;
                    }
                }
                if (this.animatedScrollFlag) {
                    scrollView.smoothScrollTo(targetX, targetY);
                    this.pendingScrollKind = 0;
                } else {
                    scrollView.scrollTo(targetX, targetY);
                }
            }
        }
    }

    /**
     * Method to scroll till end of the scroll view.
     *
     * @param side edge to scroll to
     */
    public final void scrollToEnd(int side) {
        // Like scrollToStart, the request is recorded before any wrapper check.
        this.pendingScrollKind = 2;
        this.pendingScrollValue = side;
        if (this.scrollView == null) {
            return;
        } else {
            final com.solvavo.api.ui.TwoWayScrollView scrollView = this.scrollView;
            if (!this.animatedScrollFlag) {
                scrollToEdgeTarget(scrollView, side);
            } else {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        // total scrollable area are known only after the layout, so deffering the scrollto call so that scrollto works.
                        scrollToEdgeTarget(scrollView, side);
                    }
                });
            }

        }
    }

    /**
     * Method to control fading of edge
     *
     * @param required fading required for the scrollview.
     */
    @Override
    public final void setFadingEdge(boolean required) {
        // Both fading directions follow one flag.
        this.fadingEdgeEnabled = required;
        if (scrollView != null) {
            scrollView.setHorizontalFadingEdgeEnabled(this.fadingEdgeEnabled);
            scrollView.setVerticalFadingEdgeEnabled(this.fadingEdgeEnabled);
        }
    }

    public final void setScrollFadingEdgeLength(int length) {
        // The length is converted to pixels before being stored and applied.
        fadingEdgeLength = Skin.toPixels(length);
        this.fadingEdgeLengthSet = true;
        if (scrollView != null) {
            scrollView.setFadingEdgeLength(this.fadingEdgeLength);
        }
    }

    /**
     * To initiate the scrolling to specified positions(x,y)
     *
     * @param scrollX  horizontal position
     * @param scrollY  vertical position
     * @param animated whether to scroll smoothly
     */
    @Override
    public final void scrollTo(long scrollX, long scrollY, boolean animated) {
        // Only the encoded values are stored, and they are resolved against the wrapper's measured
        // size when the wrapper exists. The animated argument chooses smooth scrolling here, not
        // animatedScrollFlag.
        this.pendingScrollKind = 4;
        this.scrollXValue = scrollX;
        this.scrollYValue = scrollY;

        if (scrollView != null) {
            int xCoordinate = (int) LayoutUnits.resolveSize(scrollX, this.defaultUnit,
                    this.scrollView.getMeasuredWidth());
            int yCoordinate = (int) LayoutUnits.resolveSize(scrollY, this.defaultUnit,
                    this.scrollView.getMeasuredHeight());
            if (animated) {
                scrollView.smoothScrollTo(xCoordinate, yCoordinate);
            } else {
                scrollView.scrollTo(xCoordinate, yCoordinate);
            }
        }
    }

    @Override
    public final int getChildCount() {
        return super.getChildCount();
    }

    @Override
    public final View getChildAt(int index) {
        return super.getChildAt(index);
    }

    /**
     * Returns measured height of corresponding widget
     */
    @Override
    public final int getContentHeight() {
        int contentHeight = 0;
        // In native mode this reports the wrapper's measured size, not this content's measured
        // size.
        if (this.nativeScrollMode && this.scrollView != null) {
            contentHeight = this.scrollView.getMeasuredHeight();
        } else {
            contentHeight = this.getMeasuredHeight();
        }

        return contentHeight;
    }

    /**
     * Returns measured width of corresponding widget
     */
    @Override
    public final int getContentWidth() {
        int contentWidth = 0;

        if (this.nativeScrollMode && this.scrollView != null) {
            contentWidth = this.scrollView.getMeasuredWidth();
        } else if (this.getLayoutParams() instanceof FlexLayoutParams && this.getMeasuredWidth() == 0) {
            // Not measured yet, so use the resolved bounds.
            contentWidth = ((FlexLayoutParams) this.getLayoutParams()).bounds.width;
        } else {
            contentWidth = this.getMeasuredWidth();
        }

        return contentWidth;
    }

    /**
     * Method to set minimum height for given container.
     *
     * @param height Height in pixels
     */
    public final void setMinHeight(int height) {
        int minHeight = height;
        // This applies only when fixed height is enabled. With margins stored,
        // BoxLayoutUtils.contentHeight adjusts the requested height before the comparison.
        if (!this.fixedHeightEnabled) {
            return;
        }

        if (marginValues != null) {
            minHeight = BoxLayoutUtils.contentHeight(height, this.marginValues);
        }

        // A view already at least as tall as the adjusted height is left unchanged.
        if (this.getMeasuredHeight() >= minHeight) {
            return;
        }

        this.setMinimumHeight(minHeight);
        LayoutParams params = this.getLayoutParams();

        // The height is fixed in LinearLayout params as well, so the parent lays out at the new
        // minimum.
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearParams =
                    (LinearLayout.LayoutParams) params;
            linearParams.height = minHeight;
            this.setLayoutParams(linearParams);
        }
    }

    /**
     * Stored for callers, and not read elsewhere in this class.
     */
    ViewStateListener viewStateListener;

    @Override
    public final void setChildListener(ViewStateListener listener) {
        this.viewStateListener = listener;
    }

    /**
     * Kept so that createScrollView can apply it to a wrapper created later.
     */
    private String contentDescription;

    /**
     * @return scroll container while created
     */
    @Override
    public final ViewGroup createScrollView() {
        // Repeated calls return the same wrapper.
        if (this.scrollView != null) {
            return this.scrollView;
        }

        this.scrollView = new FlexLayoutView(this, KonyMain
                .getActivityContext());

        scrollView.setId(333);

        this.scrollView.setScrollContainer(true);

        this.scrollView.setVisibility(initialVisibility);

        // This runs after the wrapper field is assigned, so in native mode the description goes to
        // the wrapper.
        if (this.contentDescription != null) {
            this.setContentDescriptionValue(this.contentDescription,
                    this.contentDescriptionImportant);
        }

        // A container already marked not important for accessibility passes that marking to the
        // wrapper, hiding descendants as well when the description is flagged important.
        if ((KonyMain.mSDKVersion >= 16)
                && (this.getImportantForAccessibility() == IMPORTANT_FOR_ACCESSIBILITY_NO)) {

            this.scrollView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            if (this.contentDescriptionImportant) {
                this.scrollView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }

        }

        if (this.horizontalScrollBarEnabled) {
            this.scrollView.setHorizontalScrollBarEnabled(true);
        }

        // A disabled vertical bar turns off both bars, whatever the horizontal flag says.
        if (this.verticalScrollBar) {
            this.scrollView.setVerticalScrollBarEnabled(true);
        } else {
            this.scrollView.setHorizontalScrollBarEnabled(false);
            this.scrollView.setVerticalScrollBarEnabled(false);
        }

        if (this.fadingEdgeEnabled) {
            this.scrollView.setVerticalFadingEdgeEnabled(true);
            this.scrollView.setHorizontalFadingEdgeEnabled(true);
        } else {
            this.scrollView.setVerticalFadingEdgeEnabled(false);
            this.scrollView.setHorizontalFadingEdgeEnabled(false);
        }

        if (this.fadingEdgeLengthSet) {
            this.scrollView.setFadingEdgeLength(this.fadingEdgeLength);
        }

        // The background is applied after the wrapper exists, so in native mode it moves onto the
        // wrapper. Adding this container as the wrapper's child comes last.
        this.applyBackground();
        this.scrollView.setVerticalScrollFlag(this.verticalScrollFlag);
        this.scrollView.setScrollAxisMode(this.scrollAxis);
        this.scrollView
                .setLayoutParams(this.scrollLayoutParams);
        this.scrollView.addView(this);
        return this.scrollView;
    }

    /**
     * API to perform standard scrolling to start edge.
     */
    @Override
    public final void scrollToStartEdge() {
        // Side 2 matters only for axis 3, where it resets Y and keeps X. On other axes the scroll
        // goes to 0,0.
        this.scrollToStart(2);
    }

    /**
     * API to perform standard scrolling to end edge.
     */
    @Override
    public final void scrollToEndEdge() {
        // Side 2 matters only for axis 3, where it goes to the bottom and keeps X. Axis 2 goes to
        // the bottom, and axes 1 and 4 go to the right end.
        this.scrollToEnd(2);
    }

    @Override
    public final void scrollContainerTo(int x, int y) {
        // Scrolls instantly by pixels and records no pending request.
        if (scrollView != null) {
            this.scrollView.scrollTo(x, y);
        }
    }

    /**
     * Receives the measured content size from measureNativeScroll.
     */
    com.solvavo.api.ui.WidgetStateSink stateListener;

    @Override
    public final void setStateListener(com.solvavo.api.ui.WidgetStateSink listener) {
        this.stateListener = listener;
    }

    @Override
    public final void setDefaultUnit(long unit) {
        // Affects every later call to resolveSize, including those in onMeasure and scrollTo.
        this.defaultUnit = unit;
    }

    @Override
    public final long getDefaultUnit() {
        return this.defaultUnit;
    }

    /**
     * Registers a touch gesture detector for a widget.
     *
     * @param gd       {@link android.view.GestureDetector} object which has to be associated
     *                 with the specified widget,
     * @param widgetId Widget's ID, to which this touch gesture detector has to
     *                 be associated with.
     */
    public final void addTouchGestureDetector(GestureDetector gd,
                                              int widgetId) {
        SparseArray gestureDetectors = null;
        // Detectors for one widget are stored under keys 0, 1 and so on, using the list size at
        // the time each one is added. Adding the same detector twice stores it twice.
        if (touchGestureDetectors.indexOfKey(widgetId) < 0) {
            gestureDetectors = new SparseArray<>();
        } else {
            gestureDetectors = touchGestureDetectors
                    .get(widgetId);
        }
        gestureDetectors.put(gestureDetectors.size(), gd);
        touchGestureDetectors.put(widgetId, gestureDetectors);
    }

    /**
     * Removes the corresponding TouchGesture detector for the specified widget.
     *
     * @param gd       <tt>GestureDetector</tt> to be removed.
     * @param widgetId Widget ID for which the gesture detector has been
     *                 registered.
     */
    public final void removeTouchGestureDetector(GestureDetector gd,
                                                 int widgetId) {
        SparseArray gestureDetectors = null;
        // Removes one stored entry for the detector. The widget's entry is dropped once its list
        // is empty, so onInterceptTouchEvent stops visiting it.
        gestureDetectors = touchGestureDetectors
                .get(widgetId);
        if (gestureDetectors != null) {
            gestureDetectors.remove(gestureDetectors
                    .keyAt(gestureDetectors.indexOfValue(gd)));
            if (gestureDetectors.size() == 0) {
                touchGestureDetectors.remove(widgetId);
            }
        }
    }

    @Override
    public final void setNativeScrollMode(boolean nativeScroll) {
        // This only sets the flag. The wrapper is built by createScrollView or getScrollView.
        this.nativeScrollMode = nativeScroll;
    }

    /**
     * Registers a {@code ScaleGestureDetector} for a widget.
     *
     * @param sgd      {@link ScaleGestureDetector} object which has to be associated with
     *                 the specified widget,
     * @param widgetId Widget's ID, to which this touch gesture detector has to
     *                 be associated with.
     */
    public final void addScaleGestureDetector(ScaleGestureDetector sgd,
                                              int widgetId) {
        SparseArray gestureDetectors = null;
        // Uses the same size-based keys as touch detectors.
        if (scaleGestureDetectors.indexOfKey(widgetId) < 0) {
            gestureDetectors = new SparseArray<>();
        } else {
            gestureDetectors = scaleGestureDetectors
                    .get(widgetId);
        }
        gestureDetectors.put(gestureDetectors.size(), sgd);
        scaleGestureDetectors.put(widgetId, gestureDetectors);
    }

    public final void removeScaleGestureDetector(ScaleGestureDetector sgd,
                                                 int widgetId) {
        SparseArray gestureDetectors = null;
        // A widget's list is dropped once it becomes empty.
        gestureDetectors = scaleGestureDetectors
                .get(widgetId);
        if (gestureDetectors != null) {
            gestureDetectors.remove(gestureDetectors
                    .keyAt(gestureDetectors.indexOfValue(sgd)));
            if (gestureDetectors.size() == 0) {
                scaleGestureDetectors.remove(widgetId);
            }
        }
    }

    @Override
    public final long getFlexContainerWidth() {
        // Reads the configured default width used for unset container widths in onMeasure.
        return ConfigReader.getLong("FlexContainerWidth");
    }

    @Override
    public final long getFlexContainerHeight() {
        return ConfigReader.getLong("FlexContainerHeight");
    }

    public final void setTouchListener(DragEventHandler listener) {
        // Receives each intercepted event outside native scroll mode, before the gesture detectors
        // do.
        this.touchListener = listener;
    }

    /**
     * Turns on wrapping of the height around the content.
     *
     * @param enableWrapContentHeight ignored
     */
    public final void setWrapContentHeight(boolean enableWrapContentHeight) {
        // Enables wrap-height handling, which onMeasure checks after the unset-height and
        // fixedHeight cases.
        this.wrapContentHeight = true;
    }

    public final void setFixedHeightValue(int
                                                  height) {
        // Any value other than -1 makes onMeasure resolve the height against this value.
        fixedHeight = height;
    }

    @Override
    public final boolean isWrapContentWidth() {
        return this.wrapContentWidth;
    }

    /**
     * Turns on wrapping of the width around the content.
     *
     * @param enableWrapContentWidth ignored
     */
    public final void setWrapContentWidth(boolean enableWrapContentWidth) {
        // Wrap width takes part in onMeasure only when the height is unset.
        this.wrapContentWidth = true;
    }

    public final void setFixedWidthFlag(boolean enableFixedWidthFlag) {
        // In onMeasure this makes the root height resolve against the spec height rather than the
        // spec width.
        this.fixedWidthFlag = true;
    }

    public final void setFixedHeightFlag(boolean enableFixedHeightFlag) {
        // Same effect on root height resolution as the fixed-width flag.
        this.fixedHeightFlag = true;
    }

    /**
     * Method to set the content description of the widget
     *
     * @param contentDescription String
     * @param contentDescImp     boolean
     */
    public final void setContentDescriptionValue(
            String contentDescription, boolean contentDescImp) {
        // The values are stored first, so a wrapper created later gets them. In native mode
        // without a wrapper, nothing else happens here.
        this.contentDescription = contentDescription;
        this.contentDescriptionImportant = contentDescImp;

        // Content description is only handled above SDK version 3
        if (KonyMain.mSDKVersion > 3) {
            // A non-null description is set on the wrapper in native mode or on this view
            // otherwise, and that view is then marked important for accessibility.
            if (contentDescription != null) {
                if (this.nativeScrollMode) {
                    if (this.scrollView != null) {
                        this.scrollView
                                .setContentDescription(contentDescription);
                    }
                } else {
                    this.setContentDescription(contentDescription);
                }

                // setImportantForAccessibility function available from API level 16 onwards
                if (KonyMain.mSDKVersion >= 16) {
                    if (this.nativeScrollMode) {
                        if (this.scrollView != null) {
                            this.scrollView
                                    .setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
                        }
                    } else {
                        this.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
                    }
                }
                // Make the container focusable for accessibility.
                if (KonyMain.mSDKVersion < 16) {
                    if (!this.nativeScrollMode) {
                        this.setFocusable(true);
                    } else {
                        if (this.scrollView != null) {
                            this.scrollView.setFocusable(true);
                        }
                    }
                }
            } else {
                // With a null description, SDK 16 and later mark the view not important, hiding
                // descendants too when contentDescImp is set. Older SDKs clear the description
                // text instead.
                if (KonyMain.mSDKVersion >= 16) {
                    if (this.nativeScrollMode) {
                        if (this.scrollView != null) {
                            this.scrollView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                            if (this.contentDescriptionImportant) {
                                this.scrollView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                            }
                        }

                    } else {
                        this.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                        if (this.contentDescriptionImportant) {
                            this.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                        }
                    }
                } else {
                    if (this.nativeScrollMode) {
                        if (this.scrollView != null) {
                            // In native scrolling the content description is set on the scroll container
                            this.scrollView.setContentDescription("");
                        }
                    } else {
                        this.setContentDescription("");
                    }
                }
                // Remove the focusability added for accessibility.
                if (KonyMain.mSDKVersion < 16) {
                    if (!this.nativeScrollMode) {
                        this.setFocusable(false);
                    } else {
                        if (this.scrollView != null) {
                            this.scrollView.setFocusable(false);
                        }
                    }
                }

            }
        }
    }

    public final void setBackgroundSpec(RippleBackground background) {
        // Takes effect at the next applyBackground, where its drawable overrides the styled
        // backgrounds.
        this.backgroundSpec = background;
    }

    /**
     * Params applied to the wrapper. Margins and weight go here in native mode.
     */
    LinearLayout.LayoutParams scrollLayoutParams;
    /**
     * Set by scrollToChild and read by scrollToView to choose a smooth or an instant scroll.
     */
    boolean smoothScroll;
}
