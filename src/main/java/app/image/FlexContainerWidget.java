/*
 * Backs a script-facing flex container whose properties live in the inherited table until a
 * FlexContainer view is built from them on the first getWidget. Direct children sit in
 * childWidgets and indirect ones in descendantWidgets. Every add or removal is pushed up through
 * flex ancestors and to a FormWidget parent, together with visibleChildCount. Structural methods
 * are synchronized and, once a view exists, finish on the UI thread through posted tasks.
 * Containers with an addWidgets or init callback call StreamUtil.ensureInitialized before any read
 * or view request, and the show, hide and destroy hooks recurse into nested containers.
 */
package app.image;

import android.os.Bundle;
import android.os.Message;
import android.os.MessageQueue;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.GestureHandler;
import com.solvavo.api.ui.PinchGestureHandler;
import com.solvavo.api.ui.PendingScrollKind;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.FlexParamsWidget;
import com.solvavo.api.ui.BoxWidget;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.FormWidget;
import com.solvavo.api.ui.tb;
import com.solvavo.api.ui.tx;
import com.solvavo.api.ui.uk;
import com.solvavo.api.ui.uy;
import com.solvavo.api.ui.vd;
import com.solvavo.api.ui.WidgetType;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Flex container widget with two states. In KONY_WIDGET_BACKUP no view exists and property writes
 * are only stored. getWidget builds the layout and applyConfig switches widgetState to
 * KONY_WIDGET_RESTORE, after which writes reach the view at once. cleanup goes back to
 * KONY_WIDGET_BACKUP.
 */
public final class FlexContainerWidget extends ContainerWidget implements ContainerListener, ViewStateListener, GestureDetectorHost {

    /**
     * Null until getWidget builds it, and null again after cleanup. Most members touch it only
     * while widgetState equals KONY_WIDGET_RESTORE.
     */
    protected FlexContainer layout = null;
    /**
     * Sum of the uy and vd children whose countsAsVisible() is true, plus the counts of nested FlexContainerWidget
     * children. Every change is mirrored to parentWidget through addVisibleCount or subtractVisibleCount when parentWidget is a FormWidget.
     */
    private int visibleChildCount;
    /**
     * Set only by applyConfig from isScrollContainer. Before the view is built it stays false, so
     * getType, the focus skin and the fading-edge keys all behave as for a plain container.
     */
    private boolean scrollable;
    /**
     * Axis mode last sent to setScrollAxisMode, truncated to an int from the stored Double.
     * applyConfig and the scrollDirection branch of applyProperty are its only writers, so a
     * container that never received the key keeps the default 0.
     */
    private int scrollDirection;
    /**
     * One slot shared by scrollToBeginning, scrollToEnd and scrollToWidget requests made
     * before the layout exists. A later request overwrites an earlier one, and applyConfig replays
     * only the last.
     */
    private int pendingScrollKind;
    /**
     * Argument kept for a deferred scrollToBeginning or scrollToEnd and passed unchanged when
     * applyConfig replays the request. A pending scrollToWidget ignores it and reads pendingWidget
     * instead.
     */
    private int pendingScrollValue;
    /**
     * Target of a deferred scrollToWidget. It is set only while no view exists, and cleanup sets
     * it back to null together with the layout.
     */
    private LuaWidget pendingWidget;
    /**
     * Animation flag from the most recent scrollToWidget or setContentOffset call. Options that do
     * not convert to a Boolean store false, so each call overwrites the previous choice rather
     * than inheriting it.
     */
    private boolean animated;
    /**
     * True when an addWidgets or init callback was supplied. getTable and getWidget then run
     * StreamUtil.ensureInitialized before doing anything else.
     */
    private boolean deferredInit = false;
    /**
     * FlexContainerWidget children that carry deferredInit, in insertion order. Nothing removes
     * duplicates, so adding the same container twice lists it twice. Only destroy clears it.
     */
    private Vector deferredChildren = new Vector(10);
    /**
     * Copied from isMaster. When true, added children are not pushed up to parentWidget, and listeners do
     * not get putChildWidget calls for them.
     */
    private boolean noPropagate = false;
    /**
     * Goes from 1 to 2 after the addWidgets callback and from 2 to 3 after init. destroy puts a
     * deferred container back to 1.
     */
    private int lifecycleStage = 1;
    /**
     * getTable, setTable and f compare interned key strings with ==. These fields hold literals,
     * which are interned, so assigning a computed String to any of them would stop that key from
     * matching.
     */
    private static String fadingEdgeLengthKey = "setFadingEdgeLength";
    private static String showFadingEdgesKey = "showFadingEdges";
    public static String isScrollContainerKey = "isScrollContainer";
    private static String initKey = "init";
    private static String preShowKey = "preShow";
    private static String postShowKey = "postShow";
    private static String onHideKey = "onHide";
    private static String onDestroyKey = "onDestroy";
    private static String rippleBackgroundKey = "rippleBackground";
    private static String isMasterKey = "isMaster";
    private static String layerTypeKey = "layerType";
    public static String scrollDirectionKey = "scrollDirection";
    public static String enableScrollingKey = "enableScrolling";
    private static String contentOffsetKey = "contentOffset";
    public static String horizontalScrollIndicatorKey = "horizontalScrollIndicator";
    public static String verticalScrollIndicatorKey = "verticalScrollIndicator";
    private static String pagingEnabledKey = "pagingEnabled";
    private static String draggingKey = "dragging";
    private static String trackingKey = "tracking";
    private static String deceleratingKey = "decelerating";
    private static String contentSizeKey = "contentSize";
    public static String onScrollStartKey = "onScrollStart";
    public static String onScrollTouchReleasedKey = "onScrollTouchReleased";
    public static String onScrollingKey = "onScrolling";
    public static String onScrollEndKey = "onScrollEnd";
    private static String onDecelerationStartedKey = "onDecelerationStarted";
    public static String layoutTypeKey = "layoutType";
    private static String contextMenuKey = "contextMenu";
    public static String clipBoundsKey = "clipBounds";
    private static String contentSizeMeasuredKey = "contentSizeMeasured";
    public static String contentMeasuredWidthKey = "contentMeasuredWidth";
    public static String contentMeasuredHeightKey = "contentMeasuredHeight";
    public static String contentOffsetMeasuredKey = "contentOffsetMeasured";
    private static String doLayoutEndKey = "doLayoutEnd";
    public static String onClickKey = "onClick";
    private static String autogrowModeKey = "autogrowMode";
    private static String addWidgetsKey = "addWidgets";
    /**
     * A single shared instance, installed on the layout whenever onClick holds a value.
     */
    private android.view.View.OnClickListener clickListener = new WidgetClickListener(this);
    /**
     * Idle handler bound to this container when the widget is created; there is one instance per
     * widget.
     */
    MessageQueue.IdleHandler idleHandler = new IdleFlushHandler(this);
    /**
     * Non-null once touch handling is installed; setupTouchListeners does nothing while it is set.
     * cleanup clears it so a rebuilt layout gets fresh listeners.
     */
    private DragEventHandler touchListener = null;

    // Accessors used by the helper tasks of this package.
    static Object getSuperTable(FlexContainerWidget container, Object key) {
        // Reads the stored table directly, bypassing this class's getTable. That skips the
        // deferred initialization and the synthesized contentSizeMeasured value.
        return container.superGetTable(key);
    }

    /**
     * The index is a childWidgets position; attachWidgetAt turns it into a view index through
     * getChildConvertedIndex, and null or nil widgets are ignored there.
     */
    static void insertWidgetView(FlexContainerWidget container, Object widget, int index) {
        // Only the view is inserted here; the widget must already be in childWidgets at the matching list
        // position.
        container.attachWidgetAt(widget, index);
    }

    /**
     * Appends each widget's view in array order by calling getWidget, which builds nested flex
     * containers on the spot. The container's layout is dereferenced, so a built view is required.
     * The array has the same shape that add posts with RestoreArgsTask: slot 0 unused and rejected
     * entries left null.
     */
    static void addWidgetViews(FlexContainerWidget container, Object[] widgets) {
        if (widgets != null) {
            // Index 0 holds the container itself; the widgets follow it.
            for (int i = 1; i < widgets.length; i++) {
                // Both null and nil slots are skipped, so the null holes that add leaves for
                // BoxWidget entries never reach the layout.
                if (widgets[i] != null && widgets[i] != LuaNil.nil) {
                    LuaWidget widget = (LuaWidget) widgets[i];
                    // Flex params must be refreshed before they are read below. FlexParamsWidget widgets supply
                    // their own params through getFlexLayoutParams() instead of flexParams.
                    widget.setFlexLayoutParams();
                    if (widget instanceof FlexParamsWidget) {
                        container.layout.addChildWithParams(widget.getWidget(), ((FlexParamsWidget) widget).getFlexLayoutParams());
                    } else {
                        container.layout.addChildWithParams(widget.getWidget(), widget.flexParams);
                    }
                }
            }
        }
    }

    /**
     * Copies a fixed list of keys from the three tables into the inherited table, so later reads
     * and applyConfig see one merged set of properties. Keys not named below are not copied by
     * this constructor, although super.init also receives the tables.
     */
    public FlexContainerWidget(LuaTable mBasicConfig, LuaTable mLayoutConfig, LuaTable mPspConfig) {
        // Size argument is the total entry count of the three config tables, with a null table
        // counting as 0. mBasicConfig must not be null: it is dereferenced unconditionally right
        // after this call.
        super(0, (mBasicConfig != null? mBasicConfig.map.size(): 0) + (mLayoutConfig != null? mLayoutConfig.map.size(): 0) + (mPspConfig != null? mPspConfig.map.size(): 0), 1.0F, true);
        // The tables are kept by reference, not copied, and the same references are then handed to
        // super.init.
        this.mBasicConfig = mBasicConfig;
        this.mLayoutConfig = mLayoutConfig;
        this.mPspConfig = mPspConfig;
        super.init(mBasicConfig, mLayoutConfig, mPspConfig);
        // Each key is copied only when present, so an absent key leaves the inherited default
        // untouched and is never stored as nil.
        super.setTable(ATTR_WIDGET_ID, mBasicConfig.getTable(ATTR_WIDGET_ID));
        Object skin = mBasicConfig.getTable(ATTR_WIDGET_SKIN);
        if (skin != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_SKIN, skin);
        }

        Object focSkin = mBasicConfig.getTable(ATTR_WIDGET_FOCUS_SKIN);
        if (focSkin != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_FOCUS_SKIN, focSkin);
        }

        Object isVisible = mBasicConfig.getTable(ATTR_WIDGET_ISVISIBLE);
        if (isVisible != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, isVisible);
        }

        Object a11yConfig = mBasicConfig.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        if (a11yConfig != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG, a11yConfig);
        }

        // Layout and scroll keys are stored raw here. Their types are checked only later, when
        // applyConfig or applyProperty converts them with StreamUtil.valueOfType and skips a value
        // whenever that conversion returns null.
        Object layType = mBasicConfig.getTable(layoutTypeKey);
        if (layType != LuaNil.nil) {
            super.setTable(layoutTypeKey, layType);
        }

        Object clipBnds = mBasicConfig.getTable(clipBoundsKey);
        if (clipBnds != LuaNil.nil) {
            super.setTable(clipBoundsKey, clipBnds);
        }

        Object enableScrlng = mBasicConfig.getTable(enableScrollingKey);
        if (enableScrlng != LuaNil.nil) {
            super.setTable(enableScrollingKey, enableScrlng);
        }

        Object isScrlContainer = mBasicConfig.getTable(isScrollContainerKey);
        if (isScrlContainer != LuaNil.nil) {
            super.setTable(isScrollContainerKey, isScrlContainer);
        }

        Object scrlDir = mBasicConfig.getTable(scrollDirectionKey);
        if (scrlDir != LuaNil.nil) {
            super.setTable(scrollDirectionKey, scrlDir);
        }

        Object contentOff = mBasicConfig.getTable(contentOffsetKey);
        if (contentOff != LuaNil.nil) {
            super.setTable(contentOffsetKey, contentOff);
        }

        Object hzScrollInd = mBasicConfig.getTable(horizontalScrollIndicatorKey);
        if (hzScrollInd != LuaNil.nil) {
            super.setTable(horizontalScrollIndicatorKey, hzScrollInd);
        }

        Object vtScrollInd = mBasicConfig.getTable(verticalScrollIndicatorKey);
        if (vtScrollInd != LuaNil.nil) {
            super.setTable(verticalScrollIndicatorKey, vtScrollInd);
        }

        Object pgngEnabled = mBasicConfig.getTable(pagingEnabledKey);
        if (pgngEnabled != LuaNil.nil) {
            super.setTable(pagingEnabledKey, pgngEnabled);
        }

        Object drgging = mBasicConfig.getTable(draggingKey);
        if (drgging != LuaNil.nil) {
            super.setTable(draggingKey, drgging);
        }

        Object tkng = mBasicConfig.getTable(trackingKey);
        if (tkng != LuaNil.nil) {
            super.setTable(trackingKey, tkng);
        }

        Object desel = mBasicConfig.getTable(deceleratingKey);
        if (desel != LuaNil.nil) {
            super.setTable(deceleratingKey, desel);
        }

        Object conSize = mBasicConfig.getTable(contentSizeKey);
        if (conSize != LuaNil.nil) {
            super.setTable(contentSizeKey, conSize);
        }

        // Scroll callbacks are only stored. dispatchEvent looks a handler up by the same key each
        // time it runs, so replacing one later through setTable takes effect on the next event.
        Object onScrlStrt = mBasicConfig.getTable(onScrollStartKey);
        if (onScrlStrt != LuaNil.nil) {
            super.setTable(onScrollStartKey, onScrlStrt);
        }

        Object onScrlTouchRel = mBasicConfig.getTable(onScrollTouchReleasedKey);
        if (onScrlTouchRel != LuaNil.nil) {
            super.setTable(onScrollTouchReleasedKey, onScrlTouchRel);
        }

        Object onScrlng = mBasicConfig.getTable(onScrollingKey);
        if (onScrlng != LuaNil.nil) {
            super.setTable(onScrollingKey, onScrlng);
        }

        Object onScrlEnd = mBasicConfig.getTable(onScrollEndKey);
        if (onScrlEnd != LuaNil.nil) {
            super.setTable(onScrollEndKey, onScrlEnd);
        }

        Object onDecelerationStarted = mBasicConfig.getTable(onDecelerationStartedKey);
        if (onDecelerationStarted != LuaNil.nil) {
            super.setTable(onDecelerationStartedKey, onDecelerationStarted);
        }

        // Only the presence of onClick matters in this class: any non-nil value makes the layout
        // clickable with the shared clickListener, whatever the value is.
        Object onclk = mBasicConfig.getTable(onClickKey);
        if (onclk != LuaNil.nil) {
            super.setTable(onClickKey, onclk);
        }

        // applyConfig acts on autogrowMode only when it converts to 1, which turns on wrap-content
        // width. Other values are stored but change nothing in this class.
        Object autogrowmode = mBasicConfig.getTable(autogrowModeKey);
        if (autogrowmode != LuaNil.nil) {
            super.setTable(autogrowModeKey, autogrowmode);
        }

        Object addwidgets = mBasicConfig.getTable(addWidgetsKey);
        if (addwidgets != LuaNil.nil) {
            super.setTable(addWidgetsKey, addwidgets);
            // Any addWidgets callback makes the container defer its setup until first read or
            // first view request.
            deferredInit = true;
        }

        Object initCallBack = mBasicConfig.getTable(initKey);
        // lifecycleStage is always 1 while the constructor runs, so a supplied init callback
        // always sets deferredInit.
        if (initCallBack != LuaNil.nil && lifecycleStage == 1) {
            super.setTable(initKey, initCallBack);
            deferredInit = true;
        }

        Object master = mBasicConfig.getTable(isMasterKey);
        if (master != LuaNil.nil) {
            super.setTable(isMasterKey, master);
            // isMaster must be a Boolean; any other type throws ClassCastException here.
            noPropagate = ((Boolean)master).booleanValue();
        }

        // clipView and the two shadow keys use inline literals. This class has no branch for them,
        // so live writes of these keys fall through to the superclass applyProperty.
        Object clipVw = mBasicConfig.getTable("clipView");
        if (clipVw != LuaNil.nil) {
            super.setTable("clipView", clipVw);
        }

        Object shadowDepth = mBasicConfig.getTable("shadowDepth");
        if (shadowDepth != LuaNil.nil) {
            super.setTable("shadowDepth", shadowDepth);
        }

        Object shadowType = mBasicConfig.getTable("shadowType");
        if (shadowType != LuaNil.nil) {
            super.setTable("shadowType", shadowType);
        }

        // When a ripple is present on API 21 or above, applyConfig lets it win and wipes both
        // skins from the table, so the skin entries copied above are then dropped.
        Object rippleBkg = mBasicConfig.getTable(rippleBackgroundKey);
        if (rippleBkg != LuaNil.nil) {
            super.setTable(rippleBackgroundKey, rippleBkg);
        }

        // The four lifecycle hooks are read back by dispatchPreShow, dispatchPostShow,
        // dispatchHide and dispatchDestroy. Nothing here checks that they are functions; the
        // dispatchers cast them when they run.
        Object preShow = mBasicConfig.getTable(preShowKey);
        if (preShow != LuaNil.nil) {
            super.setTable(preShowKey, preShow);
        }

        Object postShow = mBasicConfig.getTable(postShowKey);
        if (postShow != LuaNil.nil) {
            super.setTable(postShowKey, postShow);
        }

        Object onHide = mBasicConfig.getTable(onHideKey);
        if (onHide != LuaNil.nil) {
            super.setTable(onHideKey, onHide);
        }

        Object onDestroy = mBasicConfig.getTable(onDestroyKey);
        if (onDestroy != LuaNil.nil) {
            super.setTable(onDestroyKey, onDestroy);
        }

        // The layout and platform-specific tables are optional; a null table simply contributes
        // nothing.
        if (mLayoutConfig != null) {
            // Alignment is cast straight to Double by applyConfig's switch, so a non-number stored
            // here makes applyConfig throw when the view is built.
            Object align = mLayoutConfig.getTable(ATTR_WIDGET_ALIGNMENT);
            if (align != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_ALIGNMENT, align);
            }

            Object padding = mLayoutConfig.getTable(ATTR_WIDGET_PADDING);
            if (padding != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING, padding);
            }

            // The padding variable is reused for margin and both pixel variants; each value is
            // still stored under its own key.
            padding = mLayoutConfig.getTable(ATTR_WIDGET_MARGIN);
            if (padding != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN, padding);
            }

            padding = mLayoutConfig.getTable(ATTR_WIDGET_PADDING_IN_PIXEL);
            if (padding != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, padding);
            }

            padding = mLayoutConfig.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL);
            if (padding != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, padding);
            }

            // Container weight is read by applyConfig's hexpand check and by setWeight, which
            // clamps it to 100.
            Object containerWeight = mLayoutConfig.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
            if (containerWeight != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, containerWeight);
            }

            Object hexpand = mLayoutConfig.getTable(ATTR_WIDGET_HEXPAND);
            if (hexpand != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_HEXPAND, hexpand);
            }

            // The hexpand variable is reused for the vertical flag, which is stored under its own
            // key.
            hexpand = mLayoutConfig.getTable(ATTR_WIDGET_VEXPAND);
            if (hexpand != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_VEXPAND, hexpand);
            }
        }

        if (mPspConfig != null) {
            Object ctxMnu = mPspConfig.getTable(contextMenuKey);
            if (ctxMnu != LuaNil.nil) {
                super.setTable(contextMenuKey, ctxMnu);
            }

            Object anim = mPspConfig.getTable(ATTR_WIDGET_ANIMATION);
            if (anim != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_ANIMATION, anim);
            }

            // Fading-edge entries are copied for every container, but applyConfig and
            // applyProperty use them only when scrollable is true.
            anim = mPspConfig.getTable(fadingEdgeLengthKey);
            if (anim != LuaNil.nil) {
                super.setTable(fadingEdgeLengthKey, anim);
            }

            anim = mPspConfig.getTable(showFadingEdgesKey);
            if (anim != LuaNil.nil) {
                super.setTable(showFadingEdgesKey, anim);
            }

            // The whole platform-specific table is also stored under its own key, next to the
            // individual entries copied above.
            super.setTable(ATTR_WIDGET_PLATFORMSPECIFIC, mPspConfig);
        }
    }

    public FlexContainerWidget(LuaTable table, boolean useAlternate) {
        // The alternate flag only selects which WidgetType value is handed to the parent constructor.
        // Deferred setup is detected the same way as in the table constructor.
        super(table, useAlternate?WidgetType.flexScrollContainer():WidgetType.flexContainer());
        // Unlike the three-table constructor, no keys are copied here. The whole table goes to the
        // superclass constructor, and only the deferred-init flag is derived from it.
        Object callback = table.getTable(addWidgetsKey);
        if (callback != LuaNil.nil) {
            this.deferredInit = true;
        }

        callback = table.getTable(initKey);
        if (callback != LuaNil.nil && this.lifecycleStage == 1) {
            this.deferredInit = true;
        }

    }

    private FlexContainerWidget(FlexContainerWidget source) {
        // Copies the containers but shares their elements, so the clone starts with the same
        // entries as the source until its own writes replace them. copyProperties is applied
        // afterwards by the callers.
        this.list = new Vector(source.list);
        this.map = new Hashtable(source.map);
        // Copying deferredInit and lifecycleStage means a clone of an already initialized
        // container (stage 3) skips its addWidgets callback, because invokeAddWidgetsCallback runs
        // only at stage 1. A clone taken before initialization still runs it.
        this.deferredInit = source.deferredInit;
        this.lifecycleStage = source.lifecycleStage;
    }

    public final boolean hasDeferredInit() {
        return this.deferredInit;
    }

    /**
     * Pushes every stored property onto a freshly created layout and then switches to
     * KONY_WIDGET_RESTORE. It must run exactly once per new layout, before any live update through
     * f.
     */
    private void applyConfig() {
        // Runs first because the focus skin, the child listener and the fading-edge keys below all
        // depend on scrollable. StreamUtil.valueOfType with code 0 yields a Boolean, as the cast
        // shows.
        Object valObj = super.getTable(isScrollContainerKey);
        // When valueOfType returns null, scrollable stays false and setNativeScrollMode is never
        // called, so the layout keeps its default mode.
        if (valObj != LuaNil.nil) {
            Object scrollFlag;
            if((scrollFlag = StreamUtil.valueOfType(valObj, 0)) != null) {
                boolean isScrollContainer = ((Boolean)scrollFlag).booleanValue();
                this.scrollable = isScrollContainer;
                this.layout.setNativeScrollMode(this.scrollable);
            }
        }

        valObj = super.getTable(rippleBackgroundKey);
        // On API 21 and above a ripple replaces both skins, and the skins are cleared from the
        // table so they are not reapplied later. Below 21 the ripple key is ignored and the skins
        // apply.
        if (valObj != LuaNil.nil && KonyMain.mSDKVersion >= 21) {
            // The state is still BACKUP at this point, so applyRippleBackground only sets the
            // background spec and does not redraw.
            this.applyRippleBackground((LuaTable)valObj);
            super.setTable(ATTR_WIDGET_SKIN, LuaNil.nil);
            super.setTable(ATTR_WIDGET_FOCUS_SKIN, LuaNil.nil);
        } else {
            valObj = super.getTable(ATTR_WIDGET_SKIN);
            // A background override wins over the stored skin, both here and in applyProperty, so
            // an overridden container never takes its normal style from the table.
            if (valObj != LuaNil.nil && !this.isBackgroundOverridden()) {
                Skin skin;
                if((skin = this.getSkin()) != null) {
                    this.layout.setNormalStyle(skin);
                }
            }

            valObj = super.getTable(ATTR_WIDGET_FOCUS_SKIN);
            // A focus skin is never applied to a scroll container.
            if (valObj != LuaNil.nil && !this.isBackgroundOverridden() && !this.scrollable) {
                Skin focusSkin;
                // A focus skin value that resolves to null leaves the focused style unset instead
                // of clearing it.
                if((focusSkin = SkinResolver.resolve(valObj)) != null) {
                    this.layout.setFocusedStyle(focusSkin);
                }
            }
        }

        valObj = super.getTable(layoutTypeKey);
        int intValue;
        if (valObj != LuaNil.nil) {
            Object layoutType;
            // Type code 1 yields a Double, which is truncated to an int.
            if((layoutType = StreamUtil.valueOfType(valObj, 1)) != null) {
                // Truncation goes toward zero: 1.9 becomes 1 and -0.5 becomes 0.
                intValue = ((Double)layoutType).intValue();
                this.layout.setFlexDirection(intValue);
            }
        }

        // The three-table constructor never copies layerType, so on that path it reaches here only
        // through an earlier setTable.
        valObj = super.getTable(layerTypeKey);
        if (valObj != LuaNil.nil) {
            Object layerType;
            if((layerType = StreamUtil.valueOfType(valObj, 1)) != null) {
                intValue = ((Double)layerType).intValue();
                this.layout.setLayerMode(intValue);
            }
        }

        valObj = super.getTable(ATTR_WIDGET_ISVISIBLE);
        if (valObj != LuaNil.nil) {
            Object visibleFlag;
            if((visibleFlag = StreamUtil.valueOfType(valObj, 0)) != null) {
                boolean visible = ((Boolean)visibleFlag).booleanValue();
                // setScrollVisibility receives toVisibility(visible) rather than the raw flag.
                this.layout.setScrollVisibility(toVisibility(visible));
            }
        }

        valObj = super.getTable(ATTR_WIDGET_MARGIN);
        if (valObj != LuaNil.nil) {
            // Margin and padding are converted to pixels against parentWidget as it is when the
            // view is built; handleOrientationChange and live writes repeat the conversion later.
            this.layout.setMargins(convertMarginsToPixels(valObj, parentWidget));
        }

        valObj = super.getTable(ATTR_WIDGET_PADDING);
        if (valObj != LuaNil.nil) {
            this.layout.setPadding(convertPaddingToPixels(valObj, parentWidget));
        }

        // Maps the widget alignment (1..9) to Android Gravity flags.
        valObj = super.getTable(ATTR_WIDGET_ALIGNMENT);
        if (valObj != LuaNil.nil) {
            // Worked values: 1 gives 51, which is TOP (48) | LEFT (3); 5 gives 17, CENTER; 9 gives
            // 85, BOTTOM (80) | RIGHT (5). Any value outside 1..9 falls back to CENTER. The value
            // must be a Double, or the cast throws.
            switch(((Double)valObj).intValue()) {
                case 1:
                    this.layout.setGravityValue(51);
                    break;
                case 2:
                    this.layout.setGravityValue(49);
                    break;
                case 3:
                    this.layout.setGravityValue(53);
                    break;
                case 4:
                    this.layout.setGravityValue(19);
                    break;
                case 5:
                    this.layout.setGravityValue(17);
                    break;
                case 6:
                    this.layout.setGravityValue(21);
                    break;
                case 7:
                    this.layout.setGravityValue(83);
                    break;
                case 8:
                    this.layout.setGravityValue(81);
                    break;
                case 9:
                    this.layout.setGravityValue(85);
                    break;
                default:
                    this.layout.setGravityValue(17);
            }
        }

        Object typedValue;
        // The horizontal-expand flag counts only when isInWeightedBox() holds and the container weight is
        // non-zero; a weight of 0 ignores hexpand entirely. The vertical flag below has no such
        // condition.
        if (this.isInWeightedBox()) {
            valObj = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
            if (valObj != LuaNil.nil
                    && (typedValue = StreamUtil.valueOfType(valObj, 1))
                    != null && ((Double)typedValue).intValue() != 0) {
                valObj = super.getTable(ATTR_WIDGET_HEXPAND);
                if (valObj != LuaNil.nil) {
                    // hexpand is cast directly, so it must be a Boolean. The vertical flag below
                    // goes through valueOfType instead.
                    boolean hexpand = ((Boolean)valObj).booleanValue();
                    if (hexpand) {
                        this.layout.setFixedWidth(true);
                    }
                }
            }
        }

        // Because the vertical flag is converted through valueOfType, a non-Boolean value is
        // skipped here rather than throwing as hexpand would.
        valObj = super.getTable(ATTR_WIDGET_VEXPAND);
        if (valObj != LuaNil.nil
                && (typedValue = StreamUtil.valueOfType(valObj, 0)) != null
                && ((Boolean)typedValue).booleanValue()) {
            this.layout.setFixedHeight(true);
        }

        valObj = super.getTable(scrollDirectionKey);
        if (valObj != LuaNil.nil
                && (typedValue = StreamUtil.valueOfType(valObj, 1)) != null) {
            // The field keeps the mode so the container holds the same value the layout received.
            this.scrollDirection = ((Double)typedValue).intValue();
            this.layout.setScrollAxisMode(this.scrollDirection);
        }

        valObj = super.getTable(enableScrollingKey);
        if (valObj != LuaNil.nil
                && (typedValue = StreamUtil.valueOfType(valObj, 0)) != null) {
            this.layout.setScrollable(((Boolean)typedValue).booleanValue());
        }

        valObj = super.getTable(horizontalScrollIndicatorKey);
        if (valObj != LuaNil.nil
                && (typedValue = StreamUtil.valueOfType(valObj, 0)) != null) {
            this.layout.setHorizontalScrollBar(((Boolean)typedValue).booleanValue());
        }

        valObj = super.getTable(verticalScrollIndicatorKey);
        if (valObj != LuaNil.nil
                && (typedValue = StreamUtil.valueOfType(valObj, 0)) != null) {
            this.layout.setVerticalScrollBar(((Boolean)typedValue).booleanValue());
        }

        valObj = super.getTable(pagingEnabledKey);
        if (valObj != LuaNil.nil
                && (typedValue = StreamUtil.valueOfType(valObj, 0)) != null) {
            // pagingEnabled is applied through setVerticalScrollFlag, both here and in
            // applyProperty.
            this.layout.setVerticalScrollFlag(((Boolean)typedValue).booleanValue());
        }

        valObj = super.getTable(contentOffsetKey);
        if (valObj != LuaNil.nil && valObj instanceof LuaTable) {
            LuaTable offsetTable = (LuaTable)valObj;
            long x = LayoutUnits.parseDimension(offsetTable.getTable("x"));
            long y = LayoutUnits.parseDimension(offsetTable.getTable("y"));
            // Offset x and y go through LayoutUnits.parseDimension. A contentOffset that is not a
            // table is ignored.
            if (this.layout != null) {
                // The restored offset is applied without animation, so the first frame already
                // shows it.
                this.layout.scrollTo(x, y, false);
            }
        }

        valObj = super.getTable(contentSizeKey);
        if (valObj != LuaNil.nil && valObj instanceof LuaTable) {
            LuaTable sizeTable = (LuaTable)valObj;
            // Both entries are always written, so a table missing "height" still overwrites
            // contentHeight with whatever parseDimension returns for the missing value.
            this.flexParams.contentWidth = LayoutUnits.parseDimension(sizeTable.getTable("width"));
            this.flexParams.contentHeight = LayoutUnits.parseDimension(sizeTable.getTable("height"));
        }

        valObj = super.getTable(autogrowModeKey);
        if (valObj != LuaNil.nil
                && (typedValue = StreamUtil.valueOfType(valObj, 1)) != null
                && 1 == ((Double)typedValue).intValue()) {
            // applyProperty has no autogrowMode branch, so a later write of this key goes to the
            // superclass handler instead of toggling wrap-content width.
            this.layout.setWrapContentWidth(true);
        }

        // Fading-edge keys are honoured only for scroll containers. The values must be a Double
        // and a Boolean respectively.
        if (this.scrollable) {
            this.layout.setChildListener(this);
            valObj = super.getTable(fadingEdgeLengthKey);
            if (valObj != LuaNil.nil) {
                this.layout.setScrollFadingEdgeLength(((Double)valObj).intValue());
            }

            valObj = super.getTable(showFadingEdgesKey);
            if (valObj != LuaNil.nil) {
                this.layout.setFadingEdge(((Boolean)valObj).booleanValue());
            }
        }

        this.layout.setStateListener(this);
        this.layout.setLayoutListener(this);
        // State becomes RESTORE inside the same lock that add and addAt take, while existing
        // children get their views. An add waiting on the lock therefore sees RESTORE and creates
        // its own view task, so no child is attached twice or missed.
        synchronized(this) {
            this.widgetState = KONY_WIDGET_RESTORE;
            // childWidgets is walked by index under the lock, so add, addAt, removeAll,
            // removeChildAt and replaceWidgetAt cannot change it in the middle of the loop.
            for(int i = 0; i < this.childWidgets.size(); ++i) {
                LuaWidget child = (LuaWidget)this.childWidgets.get(i);
                // Params are refreshed before they are read, in the same order as in
                // addWidgetViews and attachWidgetAt.
                child.setFlexLayoutParams();
                if (child instanceof FlexParamsWidget) {
                    // getWidget on a nested FlexContainerWidget builds its own layout and runs its
                    // own applyConfig here, so one call builds the whole tree of views.
                    this.layout.addChildWithParams(child.getWidget(), ((FlexParamsWidget)child).getFlexLayoutParams());
                } else {
                    this.layout.addChildWithParams(child.getWidget(), child.flexParams);
                }
            }
        }

        valObj = super.getTable("defaultUnitSize");
        // Applied after the state switch because setDefaultUnitSize only touches the layout in
        // RESTORE.
        if (valObj != LuaNil.nil) {
            this.setDefaultUnitSize(valObj);
        }

        valObj = super.getTable(clipBoundsKey);
        if (valObj != LuaNil.nil
                && (typedValue = StreamUtil.valueOfType(valObj, 0)) != null) {
            boolean clip = ((Boolean)typedValue).booleanValue();
            this.layout.setClipEnabled(clip);
        }

        valObj = super.getTable(onClickKey);
        if (valObj != LuaNil.nil) {
            this.layout.setClickable(true);
            this.layout.setOnClickListener(this.clickListener);
        }

        this.setWidgetEvents();
        // Replays the single pending scroll request. scrollToWidget returns early if
        // pendingWidget is null, and the boxed false makes the replay non-animated.
        if (this.pendingScrollKind == PendingScrollKind.SCROLL_TO_BEGINNING) {
            this.scrollToBeginning(this.pendingScrollValue);
        } else if (this.pendingScrollKind == PendingScrollKind.SCROLL_TO_END) {
            this.scrollToEnd(this.pendingScrollValue);
        } else if (this.pendingScrollKind == PendingScrollKind.SCROLL_TO_WIDGET) {
            this.scrollToWidget(this.pendingWidget, false);
        }

        // weightSet means setWeight was called earlier, so the weight is reapplied now that the layout
        // exists.
        if (weightSet) {
            this.setWeight();
        }

        // Only a disabled state needs replaying, because a new layout starts enabled.
        if (!this.widgetEnabled) {
            this.setEnabled(this.widgetEnabled);
        }

        // Each stored GestureHandler and PinchGestureHandler in gestureHandlers and pinchHandlers is reapplied to the new layout through
        // addTouchGestureDetector and addScaleGestureDetector.
        int count = this.gestureHandlers.size();

        for(int i = 0; i < count; ++i) {
            SparseArray handlers = this.gestureHandlers.valueAt(i);

            for(int j = 0; j < handlers.size(); ++j) {
                GestureHandler handler = (GestureHandler)handlers.valueAt(j);
                // The same detector objects from gestureHandlers are reused, so every layout this
                // widget builds shares them.
                this.layout.addTouchGestureDetector(handler.detector, handler.gestureType);
            }
        }

        count = this.pinchHandlers.size();

        for(int i = 0; i < count; ++i) {
            SparseArray handlers = this.pinchHandlers.valueAt(i);

            for(int j = 0; j < handlers.size(); ++j) {
                PinchGestureHandler handler = (PinchGestureHandler)handlers.valueAt(j);
                this.layout.addScaleGestureDetector(handler.detector, handler.gestureType);
            }
        }

        valObj = super.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        if (valObj != LuaNil.nil && valObj instanceof LuaTable) {
            boolean hidden = false;
            LuaTable a11yTable = (LuaTable)valObj;

            Object hiddenValue;
            // The view is hidden from accessibility only when the hidden entry is explicitly true;
            // nil or false leaves it visible.
            if((hiddenValue = a11yTable.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN)) != LuaNil.nil
                    && ((Boolean)hiddenValue).booleanValue()) {
                hidden = true;
            }

            String description = accessibilityDescription(a11yTable);
            this.layout.setContentDescriptionValue(description, hidden);
        }

        // Only when KonyMain.widgetIdsOnViews is set does the scroll view get the widget id.
        if(KonyMain.widgetIdsOnViews) {
            View scrollView = this.layout.getScrollView();
            this.setWidgetID(scrollView);
        }
    }

    @Override
    protected final int getHeight() {
        // Reads the live layout, so this needs a built view.
        return this.layout.getHeight();
    }

    @Override
    public final int getWidgetState() {
        return this.widgetState;
    }

    @Override
    public final void setFocus() {
        // Focus is requested only once a view exists. Touch-mode focusability is switched on just
        // for the request, because in touch mode requestFocus otherwise fails, and then switched
        // off again.
        if(this.widgetState == KONY_WIDGET_RESTORE) {
            this.layout.setFocusableInTouchMode(true);
            this.layout.requestFocus();
            this.layout.setFocusableInTouchMode(false);
        }

    }

    @Override
    public final void setVisibility(boolean visible) {
        // Always stored so applyConfig picks it up later; pushed to the view only in RESTORE.
        super.setTable(ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(visible));
        if(this.widgetState == KONY_WIDGET_RESTORE) {
            this.layout.setScrollVisibility(toVisibility(visible));
        }

    }

    @Override
    public final void registerWidgets(Object[] widgets, boolean alreadyAttached) {
        // widgets may hold null, nil and the container itself, and all three are skipped. Unlike
        // add, index 0 is processed here, which is why add passes its shifted added array.
        for(int i = 0; i < widgets.length; ++i) {
            if (widgets[i] != null && widgets[i] != LuaNil.nil) {
                LuaWidget widget = (LuaWidget)widgets[i];
                if (widget != this) {
                    // Form tracking happens only when the direct parent is a FormWidget. A deeper
                    // container reaches the form through the upward recursion at the end.
                    if (this.parentWidget != null && this.isTrackedByForm(widget) && this.parentWidget instanceof FormWidget) {
                        ((FormWidget)this.parentWidget).trackWidget(widget);
                    }

                    if (this.parentWidget != null) {
                        // putChildWidget on parentWidget makes the id resolvable one level up; the
                        // recursion repeats this at every flex ancestor.
                        this.parentWidget.putChildWidget(widget.getID(), widget);
                    }

                    // When alreadyAttached is false the widget is also added to descendantWidgets. That is the
                    // case for the recursive call up the chain, so ancestors record their indirect
                    // children.
                    if (!alreadyAttached) {
                        this.attachChildWidget(widget.getID(), widget);
                    }

                    // For a nested container, its direct children and its own descendantWidgets
                    // are flattened into this container whatever alreadyAttached says, so widgets
                    // several levels down become reachable by id here.
                    if (widget instanceof ContainerWidget) {
                        ContainerWidget container = (ContainerWidget)widget;

                        int k;
                        LuaWidget child;
                        for(int j = 0; j < container.childWidgets.size(); ++j) {
                            child = (LuaWidget)container.childWidgets.get(j);
                            if (this.parentWidget != null) {
                                if (this.isTrackedByForm(child) && this.parentWidget instanceof FormWidget) {
                                    ((FormWidget)this.parentWidget).trackWidget(child);
                                }

                                this.parentWidget.putChildWidget(child.getID(), child);
                            }

                            // Nested entries are attached unconditionally, and detachWidgets
                            // mirrors this by detaching them unconditionally.
                            this.attachChildWidget(child.getID(), child);
                        }

                        if (!container.descendantWidgets.isEmpty()) {
                            for(k = 0; k < container.descendantWidgets.size(); ++k) {
                                child = (LuaWidget)container.descendantWidgets.get(k);
                                if (this.parentWidget != null) {
                                    if (this.isTrackedByForm(child) && this.parentWidget instanceof FormWidget) {
                                        ((FormWidget)this.parentWidget).trackWidget(child);
                                    }

                                    this.parentWidget.putChildWidget(child.getID(), child);
                                }

                                this.attachChildWidget(child.getID(), child);
                            }
                        }
                    }
                }
            }
        }

        // Walks up through flex parents one level per call.
        if (this.isParentTypeFlex()) {
            ((ContainerWidget)this.parentWidget).registerWidgets(widgets, false);
        }

    }

    private void attachChildWidget(String id, LuaWidget widget) {
        // descendantWidgets and the id registration must change together; detachChildWidget undoes both.
        this.descendantWidgets.add(widget);
        super.putChildWidget(id, widget);
    }

    /**
     * Removes one matching entry from descendantWidgets and maps the id to null. A widget absent
     * from the list changes only the id mapping.
     */
    private void detachChildWidget(String id, LuaTable widget) {
        this.descendantWidgets.remove(widget);
        super.putChildWidget(id, null);
    }

    /**
     * Entry 0 is skipped; added widgets start at index 1. BoxWidget widgets are skipped. In RESTORE the
     * view side is built through RestoreArgsTask; in BACKUP the views are created later by
     * applyConfig from childWidgets.
     */
    public final synchronized void add(Object[] widgets) {
        // A null array returns before any list or count changes.
        if(widgets == null) {
            return;
        }

        // added[i - 1] mirrors widgets[i], so skipped entries leave null slots in added.
        Object[] added = new Object[widgets.length - 1];
        LuaWidget widget = null;

        for(int i = 1; i < widgets.length; ++i) {
            if (widgets[i] != LuaNil.nil) {
                widget = (LuaWidget)widgets[i];
                if (!(widget instanceof BoxWidget)) {
                    added[i - 1] = widgets[i];
                    // Appending to childWidgets even in BACKUP is what lets applyConfig build this
                    // child's view later.
                    this.childWidgets.add(widget);
                    widget.setParent(this);
                    widget.updateHeightChangeListener(this);
                    int childCount;
                    // A nested container adds its whole visible count (0 adds nothing). uy and vd
                    // widgets add 1 only when countsAsVisible() is true.
                    if (widget instanceof FlexContainerWidget) {
                        // Example: a nested container already counting 3 adds 3 here and, under a
                        // FormWidget parent, also adds 3 to the form.
                        childCount = ((FlexContainerWidget)widget).visibleChildCount;
                        if (childCount > 0) {
                            this.visibleChildCount += childCount;
                            if (this.parentWidget instanceof FormWidget) {
                                ((FormWidget)this.parentWidget).addVisibleCount(childCount);
                            }
                        }
                    } else if (widget instanceof uy) {
                        if (((uy)widget).countsAsVisible()) {
                            ++this.visibleChildCount;
                            if (this.parentWidget instanceof FormWidget) {
                                ((FormWidget)this.parentWidget).addVisibleCount(1);
                            }
                        }
                    } else if (widget instanceof vd && ((vd)widget).countsAsVisible()) {
                        ++this.visibleChildCount;
                        if (this.parentWidget instanceof FormWidget) {
                            ((FormWidget)this.parentWidget).addVisibleCount(1);
                        }
                    }

                    // Deferred containers are queued in deferredChildren in both states; only the
                    // RESTORE block below initializes one at once.
                    if (widget instanceof FlexContainerWidget) {
                        if (((FlexContainerWidget)widget).deferredInit) {
                            this.deferredChildren.add(widget);
                        }
                    }
                }
            }
        }

        // added holds the entries shifted down by one, matching registerWidgets, which starts at
        // index 0.
        if (!this.noPropagate) {
            this.registerWidgets(added, true);
        }

        // Only the widget left from the last loop pass is checked for deferred initialization
        // here.
        if(this.widgetState == KONY_WIDGET_RESTORE) {
            if (widget instanceof FlexContainerWidget) {
                if (((FlexContainerWidget)widget).deferredInit) {
                    StreamUtil.ensureInitialized((FlexContainerWidget)widget);
                }
            }

            // Only the accepted widgets get views; index 0 stays the container's slot.
            Object[] accepted = new Object[widgets.length];
            // Example: widgets of length 3 give added of length 2 and accepted of length 3, with
            // accepted[1] and accepted[2] taken from added[0] and added[1].
            System.arraycopy(added, 0, accepted, 1, added.length);
            // View work is posted to the UI thread, and the model lists above are already updated
            // when the task runs.
            KonyMain.postOnUiThread(new RestoreArgsTask(this, accepted));
        }

    }

    /**
     * Inserts into childWidgets and updates counts, but creates no view. Returns the clamped position so
     * callers insert the view at the same place. Example: with 3 children a converted index of 7
     * becomes 3, and -2 becomes 0.
     */
    private int insertWidgetAt(Object widgetObj, int index) {
        LuaWidget widget = (LuaWidget)widgetObj;
        int size = this.childWidgets.size();
        int position = StreamUtil.toIndex(index, 0);
        if(position < 0) {
            position = 0;
        } else if(position > size) {
            position = size;
        }

        // List.add at position equal to size appends, which is why the clamp allows size itself.
        this.childWidgets.add(position, widget);
        widget.setParent(this);
        widget.updateHeightChangeListener(this);
        boolean isContainer = widget instanceof FlexContainerWidget;
        if (isContainer) {
            int childCount = ((FlexContainerWidget)widget).visibleChildCount;
            if (childCount > 0) {
                this.visibleChildCount += childCount;
                if (this.parentWidget instanceof FormWidget) {
                    ((FormWidget)this.parentWidget).addVisibleCount(childCount);
                }
            }
        } else if (widget instanceof uy) {
            if (((uy)widget).countsAsVisible()) {
                ++this.visibleChildCount;
                if (this.parentWidget instanceof FormWidget) {
                    ((FormWidget)this.parentWidget).addVisibleCount(1);
                }
            }
        } else if (widget instanceof vd) {
            if (((vd)widget).countsAsVisible()) {
                ++this.visibleChildCount;
                if (this.parentWidget instanceof FormWidget) {
                    ((FormWidget)this.parentWidget).addVisibleCount(1);
                }
            }
        }

        // Registration takes a one-element array, so registerWidgets visits the widget at index 0.
        if (!this.noPropagate) {
            this.registerWidgets(new Object[]{widgetObj}, true);
        }

        // A deferred container is queued, and in RESTORE it is initialized at once because its
        // view may be requested right away.
        if (isContainer) {
            FlexContainerWidget container = (FlexContainerWidget)widget;
            if (container.deferredInit) {
                this.deferredChildren.add(container);
                if(this.widgetState == KONY_WIDGET_RESTORE) {
                    StreamUtil.ensureInitialized(container);
                }
            }
        }
        return position;
    }

    public final synchronized void addAt(Object widget, int index) {
        // null, nil and BoxWidget widgets are silently ignored. In RESTORE the view is inserted through
        // RestoreValueTask at the clamped position.
        if(widget != null && widget != LuaNil.nil && !(widget instanceof BoxWidget)) {
            // insertWidgetAt runs before the task is posted, so when the task runs the widget
            // already sits at insertPosition in childWidgets.
            int insertPosition = this.insertWidgetAt(widget, index);
            if(this.widgetState == KONY_WIDGET_RESTORE) {
                KonyMain.postOnUiThread(new RestoreValueTask(this, widget, insertPosition));
            }
        }
    }

    /**
     * Builds the child's view through getWidget and inserts it at the converted index, which needs
     * a built layout.
     */
    private void attachWidgetAt(Object widgetObj, int index) {
        if(widgetObj != null && widgetObj != LuaNil.nil) {
            LuaWidget widget = (LuaWidget)widgetObj;
            widget.setFlexLayoutParams();
            if (widget instanceof FlexParamsWidget) {
                // The childWidgets position goes through getChildConvertedIndex before it is used as the
                // view index.
                this.layout.addChildAtIndexWithParams(widget.getWidget(), this.getChildConvertedIndex(index), ((FlexParamsWidget)widget).getFlexLayoutParams());
            } else {
                this.layout.addChildAtIndexWithParams(widget.getWidget(), this.getChildConvertedIndex(index), widget.flexParams);
            }

        }
    }

    /**
     * Undoes the visible-count contribution of one child and clears its id registration. The
     * widget stays in childWidgets; callers remove it.
     */
    private void releaseChildWidget(LuaWidget widget) {
        if (widget instanceof uy) {
            // Single-widget decrements stop at 0. A nested container's count is subtracted without
            // that floor.
            if (((uy)widget).countsAsVisible() && this.visibleChildCount > 0) {
                --this.visibleChildCount;
                if (this.parentWidget instanceof FormWidget) {
                    ((FormWidget)this.parentWidget).subtractVisibleCount(1);
                } else if (com.solvavo.api.ui.HeaderWidgets.byId().getTable(this.getTable(ATTR_WIDGET_ID)) != LuaNil.nil || com.solvavo.api.ui.FooterWidgets.byId().getTable(this.getTable(ATTR_WIDGET_ID)) != LuaNil.nil) {
                    FormWidget.getCurrent().subtractVisibleCount(1);
                }
            }
        } else if (widget instanceof vd) {
            if (((vd)widget).countsAsVisible() && this.visibleChildCount > 0) {
                --this.visibleChildCount;
                if (this.parentWidget instanceof FormWidget) {
                    ((FormWidget)this.parentWidget).subtractVisibleCount(1);
                } else if (com.solvavo.api.ui.HeaderWidgets.byId().getTable(this.getTable(ATTR_WIDGET_ID)) != LuaNil.nil || com.solvavo.api.ui.FooterWidgets.byId().getTable(this.getTable(ATTR_WIDGET_ID)) != LuaNil.nil) {
                    FormWidget.getCurrent().subtractVisibleCount(1);
                }
            }
        } else if (widget instanceof FlexContainerWidget) {
            // Example: a nested container counting 4 takes 4 off this count and the same 4 off the
            // parent form or the current form.
            int childCount = ((FlexContainerWidget)widget).visibleChildCount;
            if (childCount > 0) {
                this.visibleChildCount -= childCount;
                if (this.parentWidget instanceof FormWidget) {
                    ((FormWidget)this.parentWidget).subtractVisibleCount(childCount);
                } else if (com.solvavo.api.ui.HeaderWidgets.byId().getTable(this.getTable(ATTR_WIDGET_ID)) != LuaNil.nil || com.solvavo.api.ui.FooterWidgets.byId().getTable(this.getTable(ATTR_WIDGET_ID)) != LuaNil.nil) {
                    FormWidget.getCurrent().subtractVisibleCount(childCount);
                }
            }
        }

        // Only the direct child's id is cleared here; its own descendants are cleared by
        // detachWidgets, which both removeFromModel and removeAll call next.
        super.putChildWidget(widget.getID(), null);
    }

    @Override
    protected final void removeFromModel(Object widgetObj) {
        LuaWidget widget = (LuaWidget)widgetObj;
        // A widget that is not a direct child is passed to its own parent's removeWidget() instead. A direct
        // child is released and detached with alreadyDetached true, so its own descendantWidgets entry is left
        // alone.
        if(!this.childWidgets.remove(widget)) {
            LuaWidget parent = widget.getParent();
            if(parent != null && parent instanceof ContainerWidget) {
                ((ContainerWidget)parent).removeWidget(widget, null);
            }
        } else {
            this.releaseChildWidget(widget);
            this.detachWidgets(new Object[]{widgetObj}, true);
        }

    }

    @Override
    public final int getVisibleChildCount() {
        return this.visibleChildCount;
    }

    /**
     * Counts are released per child before the list is cleared. The removed widgets are copied
     * first because the RESTORE task runs later and still needs them after clear().
     */
    public final synchronized void removeAll() {
        if (this.childWidgets == null) {
            return;
        }

        int i = 0;
        for (int size = this.childWidgets.size(); i < size; ++i) {
            // Counts are released while each child's visibleChildCount is still intact, before any
            // list changes.
            this.releaseChildWidget((LuaWidget)this.childWidgets.get(i));
        }

        // detachWidgets reads each nested container's childWidgets and descendantWidgets, so it
        // runs while toArray still holds every child and before this list is cleared.
        this.detachWidgets(this.childWidgets.toArray(), true);
        ArrayList removed = new ArrayList(this.childWidgets);
        this.childWidgets.clear();
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            KonyMain.postOnUiThread(new DetachWidgetsTask(this, removed));
        }

    }

    @Override
    protected final void removeFromView(Object widgetObj, Object unused) {
        if (widgetObj == null || widgetObj == LuaNil.nil) {
            return;
        }

        LuaWidget widget = (LuaWidget)widgetObj;
        this.layout.removeChildView(widget.getWidget());
        // The parent link is cleared only when the widget really left this container; a widget
        // already put back into childWidgets keeps its parent.
        if (widget.getParent() == this && !this.childWidgets.contains(widget)) {
            widget.setParent(null);
        }

        widget.updateHeightChangeListener(null);
        // For a nested FlexContainerWidget this drops its layout and returns it to BACKUP, so a
        // later getWidget rebuilds its view.
        widget.cleanup();
    }

    /**
     * Returns a one-element array with the removed widget, or null when the position is out of
     * range or the slot is null.
     */
    public final synchronized Object[] removeChildAt(int index) {
        Object[] removed = null;
        // Out-of-range positions, negative ones included, leave the container unchanged and return
        // null, unlike insertWidgetAt, which clamps.
        int position = StreamUtil.toIndex(index, 0);
        int size = this.childWidgets.size();
        if(position >= 0 && position < size) {
            LuaWidget widget;
            if((widget = (LuaWidget)this.childWidgets.get(position)) != null) {
                this.removeWidget(widget, null);
                removed = new Object[]{widget};
            }
        }

        return removed;
    }

    /**
     * A non-empty result wraps a LuaTable holding a snapshot of childWidgets. An empty container returns a
     * plain empty Vector instead of a LuaTable.
     */
    public final synchronized Object[] getChildrenArray() {
        Object[] result;
        if(this.childWidgets != null && this.childWidgets.size() > 0) {
            // The snapshot is taken under the lock, so later adds and removes do not change the
            // lists built here.
            ArrayList children = new ArrayList(this.childWidgets);
            Collections.copy(children, this.childWidgets);
            Vector v = new Vector(children);
            LuaTable table = new LuaTable();
            table.addAll(v);
            result = new Object[]{table};
        } else {
            result = new Object[]{new Vector()};
        }

        return result;
    }

    /**
     * Parents are cleared first, with alreadyDetached false so each ancestor also drops the
     * widgets from its descendantWidgets. Then this container clears parentWidget registrations and its own entries. Only
     * FlexContainerWidget widgets have their childWidgets and descendantWidgets detached.
     */
    private void detachWidgets(Object[] widgets, boolean alreadyDetached) {
        // The recursion runs first, so the top ancestor is cleared before nearer ones, and each
        // level then repeats the same walk over the widgets.
        if(this.parentWidget instanceof FlexContainerWidget) {
            ((FlexContainerWidget)this.parentWidget).detachWidgets(widgets, false);
        }

        for(int i = 0; i < widgets.length; ++i) {
            if (widgets[i] != LuaNil.nil && widgets[i] != null) {
                LuaWidget widget = (LuaWidget)widgets[i];
                if (widget != this) {
                    if (this.isTrackedByForm(widget) && this.parentWidget instanceof FormWidget) {
                        ((FormWidget)this.parentWidget).untrackWidget(widget);
                    }

                    if (this.parentWidget != null) {
                        this.parentWidget.putChildWidget(widget.getID(), null);
                    }

                    if (!alreadyDetached) {
                        this.detachChildWidget(widget.getID(), widget);
                    }

                    int k;
                    LuaWidget child;
                    // A nested container's children and descendants were flattened into every
                    // ancestor by registerWidgets, so each ancestor must drop them as well.
                    if (widget instanceof FlexContainerWidget) {
                        FlexContainerWidget container = (FlexContainerWidget)widget;
                        for(int j = 0; j < container.childWidgets.size(); ++j) {
                            child = (LuaWidget)container.childWidgets.get(j);
                            if (this.isTrackedByForm(child) && this.parentWidget instanceof FormWidget) {
                                ((FormWidget)this.parentWidget).untrackWidget(child);
                            }

                            if (this.parentWidget != null) {
                                this.parentWidget.putChildWidget(child.getID(), null);
                            }

                            this.detachChildWidget(child.getID(), child);
                        }

                        if (!container.descendantWidgets.isEmpty()) {
                            for(k = 0; k < container.descendantWidgets.size(); ++k) {
                                child = (LuaWidget)container.descendantWidgets.get(k);
                                if (this.isTrackedByForm(child) && this.parentWidget instanceof FormWidget) {
                                    ((FormWidget)this.parentWidget).untrackWidget(child);
                                }

                                if (this.parentWidget != null) {
                                    this.parentWidget.putChildWidget(child.getID(), null);
                                }

                                this.detachChildWidget(child.getID(), child);
                            }
                        }
                    }
                }
            }
        }

    }

    @Override
    public final View getWidget() {
        // Any view request completes deferred initialization first.
        if (this.deferredInit) {
            StreamUtil.ensureInitialized(this);
        }

        // The built view is cached; later calls return it without rebuilding.
        if (this.widgetView != null) {
            return this.widgetView;
        }

        // Under a flex parent the layout gets the parent-supplied flexParams and its background
        // applied immediately. Otherwise it gets wrap-content LinearLayout params (-2, -2),
        // computes its own flex params and refreshes its layout.
        if(this.parentWidget instanceof FlexContainerWidget) {
            // When the state is already RESTORE, the existing layout is reused and only its scroll
            // view is fetched again.
            if(this.widgetState == KONY_WIDGET_BACKUP) {
                // widgetView and layout point to the same FlexContainer until getScrollView
                // replaces widgetView below.
                this.widgetView = this.layout = new FlexContainer(KonyMain.getActivityContext());
                this.layout.setFlexParams(this.flexParams);
                // applyConfig runs after setFlexParams and before applyBackground, because it sets
                // the styles that applyBackground then draws.
                this.applyConfig();
                this.layout.applyBackground();
            }

            this.setupTouchListeners();
            this.widgetView = this.layout.getScrollView();
        } else {
            if(this.widgetState == KONY_WIDGET_BACKUP) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                this.layout = new FlexContainer(KonyMain.getActivityContext());
                this.layout.setLayoutParams(params);
                this.setFlexLayoutParams();
                this.layout.setFlexParams(this.flexParams);
                this.applyConfig();
            }

            this.layout.refreshLayout();
            this.setupTouchListeners();
            this.widgetView = this.layout.getScrollView();
        }

        // Both run only on a fresh build; a cached view returns early above and skips them.
        this.afterViewBuilt();
        this.startPendingAnimation();
        return this.widgetView;
    }

    @Override
    public final String toString() {
        return "LuaFlexContainer: " + super.getTable(ATTR_WIDGET_ID);
    }

    @Override
    public final LuaWidget getParent() {
        return this.parentWidget;
    }

    @Override
    public final void removeViewFrom(ViewGroup group) {
        // Removes the view only when it really sits in the given group, then cleans up. A
        // different or null group is ignored.
        if (this.widgetState == KONY_WIDGET_RESTORE && this.layout.getParent() == group && group != null) {
            group.removeView(this.layout);
            this.cleanup();
        }

    }

    @Override
    public final void updateHeightChangeListener(LuaWidget listener) {
        super.updateHeightChangeListener(listener);
        if(listener != null) {
            // Only these listener types receive the children. Each widget in childWidgets and descendantWidgets is registered
            // unless noPropagate is set; FormWidget listeners also get trackWidget() for children that pass isTrackedByForm().
            boolean isPs = listener instanceof FormWidget;
            if(isPs || listener instanceof tb
                    || listener instanceof uk
                    || listener instanceof tx
                    || listener instanceof FlexChildWidget) {
                // noPropagate suppresses only putChildWidget; form tracking through trackWidget
                // still happens for a master container.
                for (LuaWidget w : (ArrayList<LuaWidget>) this.childWidgets) {
                    if (this.isTrackedByForm(w) && isPs) {
                        ((FormWidget)listener).trackWidget(w);
                    }
                    if (!this.noPropagate) {
                        listener.putChildWidget(w.getID(), w);
                    }
                }

                for (LuaWidget w : (ArrayList<LuaWidget>) this.descendantWidgets) {
                    if (this.isTrackedByForm(w) && isPs) {
                        ((FormWidget)listener).trackWidget(w);
                    }
                    if (!this.noPropagate) {
                        listener.putChildWidget(w.getID(), w);
                    }
                }
            }
        }

    }

    @Override
    public final void setWeight() {
        // The flag is set even in BACKUP so applyConfig reapplies the weight once the layout
        // exists.
        weightSet = true;
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            Object weightValue = super.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT);
            if (weightValue != LuaNil.nil) {
                float weight = ((Double)weightValue).floatValue();
                // The weight is clamped to 100 and scaled to a fraction: 40 gives 0.4 and 150
                // gives 1.0. Zero or negative weights are ignored, and nothing is set when the
                // layout already carries FlexLayoutParams.
                if (weight > 0.0F) {
                    if (weight > 100.0F) {
                        weight = 100.0F;
                    }

                    if (!(this.layout.getLayoutParams() instanceof FlexLayoutParams)) {
                        this.layout.setWeight(weight / 100.0F);
                    }
                }
            }
        }

    }

    @Override
    public final void cleanup() {
        // Children are cleaned before the layout. The state returns to BACKUP with layout null, so
        // the next getWidget builds a new view and touch listeners are installed again.
        super.cleanup();

        for(int i = 0; i < this.childWidgets.size(); ++i) {
            ((LuaWidget)this.childWidgets.get(i)).cleanup();
        }

        this.ahX = null;
        this.ahW = 0;
        if (this.layout != null) {
            this.layout.cleanup();
        }

        this.layout = null;
        this.pendingWidget = null;
        this.touchListener = null;
        this.widgetState = KONY_WIDGET_BACKUP;
    }

    @Override
    public final int getWidth() {
        // The width comes from parentWidget, not from this view, so parentWidget must be set when
        // this is called.
        return this.parentWidget.getWidth();
    }

    @Override
    public final Object getTable(Object key) {
        // Reading any property first completes deferred initialization. The key must be a String
        // or the cast throws.
        if (this.deferredInit) {
            StreamUtil.ensureInitialized(this);
        }

        // intern() makes the identity comparisons below valid for keys built at run time.
        String name = ((String)key).intern();
        Object result;
        // contentSizeMeasured is not stored; it is built on every read from the pixel width and
        // height entries, converted back from pixels. A missing entry is simply left out of the
        // table.
        if (name == contentSizeMeasuredKey) {
            LuaTable sizeTable = new LuaTable();
            result = sizeTable;
            Object measured = super.getTable(contentMeasuredWidthKey);
            if (measured != LuaNil.nil) {
                // Example: a stored contentMeasuredWidth of 300 yields width =
                // convertFromPixels(300), and with no contentMeasuredHeight stored the table holds
                // only width.
                sizeTable.setTable("width", StreamUtil.convertFromPixels((Integer)measured));
            }

            measured = super.getTable(contentMeasuredHeightKey);
            if (measured != LuaNil.nil) {
                sizeTable.setTable("height", StreamUtil.convertFromPixels((Integer)measured));
            }
        } else {
            result = super.getTable(name);
        }

        return result;
    }

    @Override
    public final void setTable(Object key, Object value) {
        String name = ((String)key).intern();
        // addWidgets and init can only be supplied at construction; later writes of these keys are
        // dropped without being stored.
        if (name == addWidgetsKey) {
            return;
        }
        if (name == initKey) {
            return;
        }
        // The original key object is stored; the interned copy is used only for the comparisons
        // above.
        super.setTable(key, value);
        // The value is always stored; only in RESTORE is it also applied to the view, otherwise
        // applyConfig applies it later.
        if(this.widgetState == KONY_WIDGET_RESTORE) {
            this.applyPropertyOnUiThread(key, value);
        }

    }

    /**
     * Live counterpart of applyConfig, with each branch mirroring one step there. Writes in BACKUP
     * are dropped here because applyConfig replays the stored table when the view is built.
     */
    @Override
    protected final void applyProperty(Object key, Object value) {
        if(this.widgetState == KONY_WIDGET_BACKUP) {
            return;
        }

        String name = ((String)key).intern();
        String skinKey = ATTR_WIDGET_SKIN;

        Skin skin;
        // A skin and a ripple are mutually exclusive, so setting a skin removes the ripple from
        // view and table. A nil or null skin clears the style.
        if (name == skinKey && !this.isBackgroundOverridden()) {
            if(value != LuaNil.nil && value != null) {
                this.layout.setBackgroundSpec(null);
                super.setTable(rippleBackgroundKey, LuaNil.nil);
                if((skin = SkinResolver.resolve(value)) != null) {
                    this.applySkin(skin);
                }
            } else {
                // A nil or null skin clears the normal style and redraws the background at once.
                this.applySkin(null);
            }
        } else if (name == ATTR_WIDGET_FOCUS_SKIN && !this.isBackgroundOverridden()) {
            if(value != LuaNil.nil && value != null) {
                this.layout.setBackgroundSpec(null);
                super.setTable(rippleBackgroundKey, LuaNil.nil);
                if((skin = SkinResolver.resolve(value)) != null) {
                    this.applyFocusSkin(skin);
                }
            } else {
                this.applyFocusSkin(null);
            }
        } else if (name == ATTR_WIDGET_CONTAINER_WEIGHT && value != LuaNil.nil && weightSet) {
            // Reapplied only after setWeight has run once. The parent is cast to BoxWidget to
            // relayout its weighted children, so in this case the parent must be a BoxWidget.
            this.setWeight();
            ((BoxWidget)this.parentWidget).relayoutWeightedChildren();
        } else {
            Object typedValue;
            if (name == ATTR_WIDGET_ISVISIBLE) {
                if((typedValue = StreamUtil.valueOfType(value, 0)) != null) {
                    boolean visible = ((Boolean)typedValue).booleanValue();
                    this.layout.setScrollVisibility(toVisibility(visible));
                }
            } else if (name == ATTR_WIDGET_MARGIN && value != LuaNil.nil) {
                this.layout.setMargins(convertMarginsToPixels(value, this.parentWidget));
                // Margin and padding are recomputed against parentWidget each time, then the layout's dirty
                // flag is reset.
                this.layout.resetLayoutDirty();
            } else if (name == ATTR_WIDGET_PADDING && value != LuaNil.nil) {
                this.layout.setPadding(convertPaddingToPixels(value, this.parentWidget));
                this.layout.resetLayoutDirty();
            } else {
                LuaTable table;
                long x;
                long y;
                if (name == clipBoundsKey && value != LuaNil.nil) {
                    if((typedValue = StreamUtil.valueOfType(value, 0)) != null) {
                        boolean clip = ((Boolean)typedValue).booleanValue();
                        this.layout.setClipEnabled(clip);
                    }
                } else if (name == layoutTypeKey && value != LuaNil.nil) {
                    if((typedValue = StreamUtil.valueOfType(value, 1)) != null) {
                        this.layout.setFlexDirection(((Double) typedValue).intValue());
                    }
                } else if (name == layerTypeKey && value != LuaNil.nil) {
                    if((typedValue = StreamUtil.valueOfType(value, 1)) != null) {
                        this.layout.setLayerMode(((Double)typedValue).intValue());
                    }
                } else if (name == enableScrollingKey) {
                    if((typedValue = StreamUtil.valueOfType(value, 0)) != null && typedValue != LuaNil.nil) {
                        this.layout.setScrollable(((Boolean)typedValue).booleanValue());
                    }
                } else if (name == scrollDirectionKey) {
                    if((typedValue = StreamUtil.valueOfType(value, 1)) != null && typedValue != LuaNil.nil) {
                        this.scrollDirection = ((Double)typedValue).intValue();
                        this.layout.setScrollAxisMode(this.scrollDirection);
                    }
                } else if (name == contentOffsetKey) {
                    // Through setTable the offset always scrolls without animation;
                    // setContentOffset is the path that honours an animated option.
                    if (value instanceof LuaTable) {
                        table = (LuaTable)value;
                        x = LayoutUnits.parseDimension(table.getTable("x"));
                        y = LayoutUnits.parseDimension(table.getTable("y"));
                        if (this.layout != null) {
                            this.layout.scrollTo(x, y, false);
                        }
                    }
                } else if (name == contentSizeKey) {
                    // Only flexParams changes here, and no layout request follows, so the new size
                    // shows on the next layout pass.
                    if (value instanceof LuaTable) {
                        LuaTable sizeTable = (LuaTable)value;
                        this.flexParams.contentWidth = LayoutUnits.parseDimension(sizeTable.getTable("width"));
                        this.flexParams.contentHeight = LayoutUnits.parseDimension(sizeTable.getTable("height"));
                    }
                } else if (name == horizontalScrollIndicatorKey) {
                    if((typedValue = StreamUtil.valueOfType(value, 0)) != null && typedValue != LuaNil.nil) {
                        this.layout.setHorizontalScrollBar(((Boolean)typedValue).booleanValue());
                    }
                } else if (name == verticalScrollIndicatorKey) {
                    if((typedValue = StreamUtil.valueOfType(value, 0)) != null && typedValue != LuaNil.nil) {
                        this.layout.setVerticalScrollBar(((Boolean)typedValue).booleanValue());
                    }
                } else if (name == pagingEnabledKey) {
                    if((typedValue = StreamUtil.valueOfType(value, 0)) != null && typedValue != LuaNil.nil) {
                        this.layout.setVerticalScrollFlag(((Boolean)typedValue).booleanValue());
                    }
                } else if (name == onClickKey) {
                    // Only non-nil values are acted on; writing nil leaves the layout's clickable
                    // state and listener as they were.
                    if(value != null && value != LuaNil.nil) {
                        this.layout.setClickable(true);
                        this.layout.setOnClickListener(this.clickListener);
                    }
                } else if (name == fadingEdgeLengthKey && this.scrollable) {
                    this.layout.setScrollFadingEdgeLength(((Double)value).intValue());
                } else if (name == showFadingEdgesKey && this.scrollable) {
                    this.layout.setFadingEdge(((Boolean)value).booleanValue());
                } else {
                    boolean hidden;
                    // nil or null clears the description and unhides the view; a value that is
                    // neither a table nor nil changes nothing.
                    if (name == ATTR_WIDGET_ACCESSIBILITY_CONFIG) {
                        if(value != null && value instanceof LuaTable) {
                            hidden = false;
                            table = (LuaTable)value;
                            if((typedValue = table.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN)) != LuaNil.nil && ((Boolean)typedValue).booleanValue()) {
                                hidden = true;
                            }

                            String description = accessibilityDescription(table);
                            this.layout.setContentDescriptionValue(description, hidden);
                        } else if(value == null || value == LuaNil.nil) {
                            this.layout.setContentDescriptionValue("", false);
                        }
                    } else if (name == rippleBackgroundKey && KonyMain.mSDKVersion >= 21) {
                        LuaTable rippleTable;
                        if (value != LuaNil.nil) {
                            // A non-nil value must be a LuaTable or the cast throws; a Java null
                            // also ends as a null table and so removes the ripple.
                            rippleTable = (LuaTable)value;
                        } else {
                            rippleTable = null;
                        }

                        this.applyRippleBackground(rippleTable);
                        if(value != null && value != LuaNil.nil) {
                            super.setTable(ATTR_WIDGET_SKIN, LuaNil.nil);
                            super.setTable(ATTR_WIDGET_FOCUS_SKIN, LuaNil.nil);
                        }
                    } else {
                        super.applyProperty(name, value);
                    }
                }
            }
        }

    }

    @Override
    public final void setEnabled(boolean enabled) {
        // Always recorded so applyConfig can replay a disabled state. 131072 is
        // FOCUS_AFTER_DESCENDANTS and 393216 is FOCUS_BLOCK_DESCENDANTS, so a disabled container
        // also keeps its children from taking focus.
        this.widgetEnabled = enabled;
        if(this.widgetState == KONY_WIDGET_RESTORE) {
            this.layout.setEnabled(enabled);
            if (enabled) {
                this.layout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            } else {
                this.layout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }
        }

    }

    private void applyFocusSkin(Skin skin) {
        // The background is rebuilt right after the style changes; the style alone does not redraw
        // it.
        this.layout.setFocusedStyle(skin);
        this.layout.applyBackground();
    }

    private void applySkin(Skin skin) {
        this.layout.setNormalStyle(skin);
        this.layout.applyBackground();
    }

    @Override
    public final LuaWidget getChildWidget(String id) {
        Object child;
        // Returns null for a missing id and also for a stored value that is not a LuaWidget.
        return (child = super.getTable(id)) instanceof LuaWidget?(LuaWidget) child:null;
    }

    @Override
    public final ArrayList getChildWidgets() {
        // A fresh list: childWidgets entries first, then descendantWidgets entries. Changes to it do not affect the
        // container.
        ArrayList children = new ArrayList(this.childWidgets);
        Collections.copy(children, this.childWidgets);

        for(int i = 0; i < this.descendantWidgets.size(); ++i) {
            children.add(this.descendantWidgets.get(i));
        }

        return children;
    }

    @Override
    public final Hashtable getProperties() {
        // Always a new, empty table.
        return new Hashtable();
    }

    @Override
    public final Object getProperty(String name) {
        // Bypasses this class's getTable, so it neither triggers deferred initialization nor
        // builds contentSizeMeasured.
        return super.getTable(name);
    }

    @Override
    public final String getID() {
        // The three-table constructor always writes the id, and clone writes it again with its
        // prefix.
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    @Override
    public final String getType() {
        String type;
        // Before the view is built scrollable is false, so a scroll container reports
        // "FlexContainer" until then.
        if(this.scrollable) {
            type = "FlexScrollContainer";
        } else {
            type = "FlexContainer";
        }

        return type;
    }

    @Override
    public final void handleOrientationChange(int orientation) {
        if(this.widgetState == KONY_WIDGET_BACKUP) {
            return;
        }

        Object spacing;
        // The stored padding and margin are converted against parentWidget again, then styles are refreshed
        // before the orientation change reaches the childWidgets. descendantWidgets entries are not visited.
        if((spacing = super.getTable(ATTR_WIDGET_PADDING)) != null && spacing != LuaNil.nil) {
            this.layout.setPadding(convertPaddingToPixels(spacing, this.parentWidget));
        }

        if ((spacing = super.getTable(ATTR_WIDGET_MARGIN)) != null) {
            if (spacing != LuaNil.nil) {
                this.layout.setMargins(convertMarginsToPixels(spacing, this.parentWidget));
            }
        }

        this.layout.refreshStyles();
        // Only direct children are told, and each nested FlexContainerWidget passes the change on
        // to its own children.
        for (LuaWidget w : (ArrayList<LuaWidget>) this.childWidgets) {
            w.handleOrientationChange(orientation);
        }
    }

    @Override
    public final void setWidth(int width) {
        // flexParams is updated and the unchanged params object is set back, which makes the view
        // request a new layout. Ignored in BACKUP.
        if(this.widgetState == KONY_WIDGET_RESTORE) {
            ViewGroup.LayoutParams params = this.layout.getLayoutParams();
            this.flexParams.width = LayoutUnits.parseDimension((double)width);
            this.layout.setLayoutParams(params);
        }

    }

    @Override
    public final void setHeight(int height) {
        if(this.widgetState == KONY_WIDGET_RESTORE) {
            ViewGroup.LayoutParams params = this.layout.getLayoutParams();
            this.flexParams.height = LayoutUnits.parseDimension((double)height);
            this.layout.setLayoutParams(params);
        }

    }

    /**
     * With unit -1 the value is already an encoded Long and is stored as is; any other unit needs
     * a Float, converted with LayoutUnits.fromObject. Writes in BACKUP are dropped and not stored,
     * unlike property writes through setTable.
     */
    @Override
    public final void setFlexWidth(Object value, long unit) {
        if(this.widgetState == KONY_WIDGET_RESTORE) {
            this.layout.getLayoutParams();
            if(unit == -1L) {
                this.flexParams.width = ((Long)value).longValue();
            } else {
                this.flexParams.width = LayoutUnits.fromObject(Double.valueOf(((Float)value).floatValue()), unit);
            }
        }

    }

    @Override
    public final Object getFlexWidth(long unit) {
        // Returns Integer -1 in BACKUP. With unit -1 the raw encoded long comes back; otherwise
        // resolveSize converts against the default unit and the parent width, and a result of -2.0
        // falls back to the measured view width.
        Object result;
        if(this.widgetState == KONY_WIDGET_RESTORE) {
            if(unit == -1L) {
                result = Long.valueOf(this.flexParams.width);
            } else {
                double size;
                if((size = LayoutUnits.resolveSize(this.flexParams.width, this.getDefaultUnit(), this.getParentWidth()))
                        == -2.0D) {
                    result = Double.valueOf(this.getWidget().getMeasuredWidth());
                } else {
                    result = Double.valueOf(size);
                }
            }
        } else {
            result = Integer.valueOf(-1);
        }

        return result;
    }

    @Override
    public final void setFlexHeight(Object value, long unit) {
        // Same scheme as setFlexWidth, applied to height.
        if(this.widgetState == KONY_WIDGET_RESTORE) {
            this.layout.getLayoutParams();
            if(unit == -1L) {
                this.flexParams.height = ((Long)value).longValue();
            } else {
                this.flexParams.height = LayoutUnits.fromObject(Double.valueOf(((Float)value).floatValue()), unit);
            }
        }

    }

    @Override
    public final Object getFlexHeight(long unit) {
        Object result;
        if(this.widgetState == KONY_WIDGET_RESTORE) {
            if(unit == -1L) {
                result = Long.valueOf(this.flexParams.height);
            } else {
                double size;
                // Height resolves against the parent height, with the same -2.0 fallback to the
                // measured height.
                if((size = LayoutUnits.resolveSize(this.flexParams.height, this.getDefaultUnit(), this.getParentHeight()))
                        == -2.0D) {
                    result = Double.valueOf(this.getWidget().getMeasuredHeight());
                } else {
                    result = Double.valueOf(size);
                }
            }
        } else {
            result = Integer.valueOf(-1);
        }

        return result;
    }

    @Override
    public final void setFlexTop(Object value, long unit) {
        if(this.widgetState == KONY_WIDGET_RESTORE) {
            this.layout.getLayoutParams();
            if(unit == -1L) {
                this.flexParams.top = ((Long)value).longValue();
            } else {
                this.flexParams.top = LayoutUnits.fromObject(Double.valueOf(((Float)value).floatValue()), unit);
            }
        }

    }

    @Override
    public final Object getFlexTop(long unit) {
        // Unlike width and height, no -2.0 fallback applies; top resolves against the parent
        // height.
        return this.widgetState == KONY_WIDGET_RESTORE?(unit == -1L?Long.valueOf(this.flexParams.top):Double.valueOf(LayoutUnits.resolveSize(this.flexParams.top, this.getDefaultUnit(), this.getParentHeight()))):Integer.valueOf(-1);
    }

    @Override
    public final void setFlexBottom(Object value, long unit) {
        if(this.widgetState == KONY_WIDGET_RESTORE) {
            this.layout.getLayoutParams();
            if(unit == -1L) {
                this.flexParams.bottom = ((Long)value).longValue();
            } else {
                this.flexParams.bottom = LayoutUnits.fromObject(Double.valueOf(((Float)value).floatValue()), unit);
            }
        }

    }

    @Override
    public final Object getFlexBottom(long unit) {
        // Bottom resolves against the parent height, while left and right below resolve against
        // the parent width.
        return this.widgetState == KONY_WIDGET_RESTORE?(unit == -1L?Long.valueOf(this.flexParams.bottom):Double.valueOf(LayoutUnits.resolveSize(this.flexParams.bottom, this.getDefaultUnit(), this.getParentHeight()))):Integer.valueOf(-1);
    }

    @Override
    public final void setFlexLeft(Object value, long unit) {
        if(this.widgetState == KONY_WIDGET_RESTORE) {
            this.layout.getLayoutParams();
            if(unit == -1L) {
                this.flexParams.left = ((Long)value).longValue();
            } else {
                this.flexParams.left = LayoutUnits.fromObject(Double.valueOf(((Float)value).floatValue()), unit);
            }
        }

    }

    @Override
    public final Object getFlexLeft(long unit) {
        return this.widgetState == KONY_WIDGET_RESTORE?(unit == -1L?Long.valueOf(this.flexParams.left):Double.valueOf(LayoutUnits.resolveSize(this.flexParams.left, this.getDefaultUnit(), this.getParentWidth()))):Integer.valueOf(-1);
    }

    @Override
    public final void setFlexRight(Object value, long unit) {
        if(this.widgetState == KONY_WIDGET_RESTORE) {
            this.layout.getLayoutParams();
            if(unit == -1L) {
                this.flexParams.right = ((Long)value).longValue();
            } else {
                this.flexParams.right = LayoutUnits.fromObject(Double.valueOf(((Float)value).floatValue()), unit);
            }
        }

    }

    @Override
    public final Object getFlexRight(long unit) {
        return this.widgetState == KONY_WIDGET_RESTORE?(unit == -1L?Long.valueOf(this.flexParams.right):Double.valueOf(LayoutUnits.resolveSize(this.flexParams.right, this.getDefaultUnit(), this.getParentWidth()))):Integer.valueOf(-1);
    }

    @Override
    public final void setFlexMaxWidth(Object value, long unit) {
        if(this.widgetState == KONY_WIDGET_RESTORE) {
            this.layout.getLayoutParams();
            if(unit == -1L) {
                this.flexParams.maxWidth = ((Long)value).longValue();
            } else {
                this.flexParams.maxWidth = LayoutUnits.fromObject(Double.valueOf(((Float)value).floatValue()), unit);
            }
        }

    }

    @Override
    public final Object getFlexMaxWidth(long unit) {
        // maxWidth and minWidth resolve against the parent width, and the max and min heights
        // against the parent height.
        return this.widgetState == KONY_WIDGET_RESTORE?(unit == -1L?Long.valueOf(this.flexParams.maxWidth):Double.valueOf(LayoutUnits.resolveSize(this.flexParams.maxWidth, this.getDefaultUnit(), this.getParentWidth()))):Integer.valueOf(-1);
    }

    @Override
    public final void setFlexMinWidth(Object value, long unit) {
        if(this.widgetState == KONY_WIDGET_RESTORE) {
            this.layout.getLayoutParams();
            if(unit == -1L) {
                this.flexParams.minWidth = ((Long)value).longValue();
            } else {
                this.flexParams.minWidth = LayoutUnits.fromObject(Double.valueOf(((Float)value).floatValue()), unit);
            }
        }

    }

    @Override
    public final Object getFlexMinWidth(long unit) {
        return this.widgetState == KONY_WIDGET_RESTORE?(unit == -1L?Long.valueOf(this.flexParams.minWidth):Double.valueOf(LayoutUnits.resolveSize(this.flexParams.minWidth, this.getDefaultUnit(), this.getParentWidth()))):Integer.valueOf(-1);
    }

    @Override
    public final void setFlexMaxHeight(Object value, long unit) {
        if(this.widgetState == KONY_WIDGET_RESTORE) {
            this.layout.getLayoutParams();
            if(unit == -1L) {
                this.flexParams.maxHeight = ((Long)value).longValue();
            } else {
                this.flexParams.maxHeight = LayoutUnits.fromObject(Double.valueOf(((Float)value).floatValue()), unit);
            }
        }

    }

    @Override
    public final Object getFlexMaxHeight(long unit) {
        return this.widgetState == KONY_WIDGET_RESTORE?(unit == -1L?Long.valueOf(this.flexParams.maxHeight):Double.valueOf(LayoutUnits.resolveSize(this.flexParams.maxHeight, this.getDefaultUnit(), this.getParentHeight()))):Integer.valueOf(-1);
    }

    @Override
    public final void setFlexMinHeight(Object value, long unit) {
        if(this.widgetState == KONY_WIDGET_RESTORE) {
            this.layout.getLayoutParams();
            if(unit == -1L) {
                this.flexParams.minHeight = ((Long)value).longValue();
            } else {
                this.flexParams.minHeight = LayoutUnits.fromObject(Double.valueOf(((Float)value).floatValue()), unit);
            }
        }

    }

    @Override
    public final Object getFlexMinHeight(long unit) {
        return this.widgetState == KONY_WIDGET_RESTORE?(unit == -1L?Long.valueOf(this.flexParams.minHeight):Double.valueOf(LayoutUnits.resolveSize(this.flexParams.minHeight, this.getDefaultUnit(), this.getParentHeight()))):Integer.valueOf(-1);
    }

    @Override
    public final void setFlexCenterX(Object value, long unit) {
        if(this.widgetState == KONY_WIDGET_RESTORE) {
            this.layout.getLayoutParams();
            if(unit == -1L) {
                this.flexParams.centerX = ((Long)value).longValue();
            } else {
                this.flexParams.centerX = LayoutUnits.fromObject(Double.valueOf(((Float)value).floatValue()), unit);
            }
        }

    }

    @Override
    public final Object getFlexCenterX(long unit) {
        // centerX resolves against the parent width and centerY against the parent height.
        return this.widgetState == KONY_WIDGET_RESTORE?(unit == -1L?Long.valueOf(this.flexParams.centerX):Double.valueOf(LayoutUnits.resolveSize(this.flexParams.centerX, this.getDefaultUnit(), this.getParentWidth()))):Integer.valueOf(-1);
    }

    @Override
    public final void setFlexCenterY(Object value, long unit) {
        if(this.widgetState == KONY_WIDGET_RESTORE) {
            this.layout.getLayoutParams();
            if(unit == -1L) {
                this.flexParams.centerY = ((Long)value).longValue();
            } else {
                this.flexParams.centerY = LayoutUnits.fromObject(Double.valueOf(((Float)value).floatValue()), unit);
            }
        }

    }

    @Override
    public final Object getFlexCenterY(long unit) {
        return this.widgetState == KONY_WIDGET_RESTORE?(unit == -1L?Long.valueOf(this.flexParams.centerY):Double.valueOf(LayoutUnits.resolveSize(this.flexParams.centerY, this.getDefaultUnit(), this.getParentHeight()))):Integer.valueOf(-1);
    }

    /**
     * Sets the current params again so the view lays out anew; it works in either state as long as
     * a layout exists and does nothing before that.
     */
    @Override
    public final void setWidgetParams() {
        if (this.layout == null) {
            return;
        } else {
            ViewGroup.LayoutParams params = this.layout.getLayoutParams();
            if(params != null) {
                this.layout.setLayoutParams(params);
            }

        }
    }

    @Override
    public final void setZIndex(float zIndex) {
        if(this.widgetState == KONY_WIDGET_RESTORE) {
            if (this.getWidget() == null) {
                return;
            }

            this.layout.getLayoutParams();
            // The float is truncated, so 2.7 becomes 2.
            this.flexParams.zIndex = (int)zIndex;
        }

    }

    @Override
    public final float getZIndex() {
        // -1 in BACKUP.
        return (float)(this.widgetState == KONY_WIDGET_RESTORE?this.flexParams.zIndex:-1);
    }

    /**
     * Returns the replaced widget in a one-element array, or null when the new widget is rejected
     * or the position is out of range. In RESTORE the swap runs through RestoreWidgetTask;
     * otherwise the lists change directly.
     */
    public final synchronized Object[] replaceWidgetAt(Object newWidget, int index) {
        Object[] replaced = null;
        if(newWidget != null && newWidget != LuaNil.nil && !(newWidget instanceof BoxWidget)) {
            int position = StreamUtil.toIndex(index, 0);
            int size = this.childWidgets.size();
            if(position >= 0 && position < size) {
                LuaWidget oldWidget;
                if((oldWidget = (LuaWidget)this.childWidgets.get(position)) != null) {
                    replaced = new Object[]{oldWidget};
                    if(this.widgetState == KONY_WIDGET_RESTORE) {
                        // In RESTORE nothing changes until the task runs, yet the old widget is
                        // returned at once.
                        KonyMain.postOnUiThread(new RestoreWidgetTask(this, oldWidget, newWidget, position));
                    } else {
                        // The old widget is removed first, so position is clamped against the
                        // shorter list. Example: with 3 children, replacing at 2 leaves 2 after
                        // removal, and position 2 is still allowed, so the new widget is appended
                        // in the same slot.
                        this.removeFromModel(oldWidget);
                        this.insertWidgetAt(newWidget, position);
                    }
                }
            }
        }

        return replaced;
    }

    /**
     * Removal and view cleanup happen before insertion, so the clamped position refers to the list
     * without the old widget. A null old widget makes this a no-op.
     */
    public final void swapWidget(LuaWidget oldWidget, Object newWidget, int index) {
        if(oldWidget == null) {
            return;
        }

        this.removeFromModel(oldWidget);
        this.removeFromView(oldWidget, null);
        // The clamped position from insertWidgetAt becomes the view index, so model and view
        // positions agree.
        this.attachWidgetAt(newWidget, this.insertWidgetAt(newWidget, index));
    }

    public final void forceLayout() {
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            // Posted to the view's message queue, so the layout request runs later on the UI
            // thread rather than inline.
            this.layout.post(new RequestLayoutTask(this));
        }

    }

    public final void setDefaultUnitSize(Object unitValue) {
        // Always stored so applyConfig can apply it later. The unit match ignores case, and an
        // unrecognised unit string leaves the current default unchanged.
        super.setTable("defaultUnitSize", unitValue);
        if(this.widgetState == KONY_WIDGET_BACKUP) {
            return;
        }

        // Type code 2 yields a String, as the cast shows.
        Object unitObj = StreamUtil.valueOfType(unitValue, 2);
        if(unitObj != null) {
            String unit = (String)unitObj;
            if(unit.equalsIgnoreCase("%")) {
                this.layout.setDefaultUnit(536870912L);
            } else if(unit.equalsIgnoreCase("dp")) {
                this.layout.setDefaultUnit(268435456L);
            } else if(unit.equalsIgnoreCase("px")) {
                this.layout.setDefaultUnit(805306368L);
            }
        }

    }

    public final void scrollToBeginning(int value) {
        // Before the view exists the request is kept in the shared pending slot, replacing any
        // earlier scrollToEnd or scrollToWidget request.
        if(this.widgetState == KONY_WIDGET_BACKUP) {
            this.pendingScrollKind = PendingScrollKind.SCROLL_TO_BEGINNING;
            this.pendingScrollValue = value;
        } else {
            this.layout.scrollToStart(value);
        }
    }

    public final void scrollToEnd(int value) {
        // Same pending-slot rule as scrollToBeginning: a deferred request replaces any earlier
        // one.
        if(this.widgetState == KONY_WIDGET_BACKUP) {
            this.pendingScrollKind = PendingScrollKind.SCROLL_TO_END;
            this.pendingScrollValue = value;
        } else {
            this.layout.scrollToEnd(value);
        }
    }

    /**
     * A null widget is ignored. Options other than a Boolean mean non-animated.
     */
    public final void scrollToWidget(Object widgetObj, Object options) {
        if(widgetObj == null) {
            return;
        }

        LuaWidget widget = (LuaWidget)widgetObj;

        Object animatedFlag;
        if((animatedFlag = StreamUtil.valueOfType(options, 0)) != null) {
            boolean isAnimated = ((Boolean)animatedFlag).booleanValue();
            // The flag is stored even when the request is deferred, but the replay in applyConfig
            // passes false, so a deferred scroll is never animated.
            this.animated = isAnimated;
        } else {
            this.animated = false;
        }

        if(this.widgetState == KONY_WIDGET_BACKUP) {
            this.pendingScrollKind = PendingScrollKind.SCROLL_TO_WIDGET;
            this.pendingWidget = widget;
        } else {
            this.layout.scrollToChild(widget.getWidget(), this.animated);
        }
    }

    public final void setContentOffset(Object offset, Object options) {
        // Always stored. The scroll happens only for a table offset with an existing layout; a
        // non-table offset is only stored.
        super.setTable(contentOffsetKey, offset);
        if (offset instanceof LuaTable) {
            LuaTable offsetTable = (LuaTable)offset;
            long x = LayoutUnits.parseDimension(offsetTable.getTable("x"));
            long y = LayoutUnits.parseDimension(offsetTable.getTable("y"));
            Object animatedFlag;
            if((animatedFlag = StreamUtil.valueOfType(options, 0)) != null) {
                this.animated = ((Boolean)animatedFlag).booleanValue();
            } else {
                this.animated = false;
            }

            if (this.layout != null) {
                StreamUtil.valueOfType(animatedFlag, 0);
                this.layout.scrollTo(x, y, this.animated);
            }
        }

    }

    @Override
    public final void setScrolling(boolean dragging) {
        // Stored raw in the table and not applied to the view; the values land under the dragging
        // and tracking keys.
        super.setTable(draggingKey, Boolean.valueOf(dragging));
    }

    @Override
    public final void setTouching(boolean tracking) {
        super.setTable(trackingKey, Boolean.valueOf(tracking));
    }

    @Override
    public final void dispatchEvent(String eventKey) {
        Object handler;
        // Exceptions from the handler are swallowed, so a failing script callback does not stop
        // event delivery.
        if((handler = super.getTable(eventKey)) != LuaNil.nil) {
            try {
                // A handler that is not a Function throws ClassCastException inside the try and is
                // swallowed like a failing callback.
                Function function = (Function)handler;
                function.execute(new Object[]{this});
            } catch (Exception e) {
                return;
            }
        }

    }

    @Override
    public final void dispatchLayoutEnd() {
        Object handler;
        // The layout-end callback is not run inline; it is sent as a message together with this
        // container and its flags.
        if((handler = super.getTable(doLayoutEndKey)) != LuaNil.nil) {
            android.os.Message message;
            (message = android.os.Message.obtain()).what = 1;
            // The handler receives the callback in obj and this container under key0, with both
            // flags passed as Boolean true.
            message.obj = handler;
            Bundle bundle;
            (bundle = new Bundle(1)).putSerializable("key0", this);
            bundle.putSerializable("hideProgress", Boolean.valueOf(true));
            bundle.putSerializable("keepVKBOpen", Boolean.valueOf(true));
            message.setData(bundle);
            KonyMain.getHandler().sendMessage(message);
        }

    }

    @Override
    public final LuaWidget clone(String idPrefix) {
        // The copy constructor and copyProperties come first, so the clone's add sees the copied
        // deferred state.
        FlexContainerWidget clonedWidget = new FlexContainerWidget(this);
        clonedWidget.copyProperties(this);
        if(this.childWidgets.size() > 0) {
            // Slot 0 stays null because add skips index 0. For example, 2 children give an array
            // of 3 with slots 1 and 2 filled.
            Object[] clonedChildren = new Object[this.childWidgets.size() + 1];

            for(int i = 0; i < this.childWidgets.size(); ++i) {
                LuaWidget w = (LuaWidget)this.childWidgets.get(i);
                if(w instanceof ContainerWidget) {
                    // Both branches call clone(idPrefix); the cast only selects the
                    // ContainerWidget override.
                    clonedChildren[i + 1] = ((ContainerWidget)w).clone(idPrefix);
                } else {
                    clonedChildren[i + 1] = w.clone(idPrefix);
                }
            }

            clonedWidget.add(clonedChildren);
        }

        Object isVis;
        if((isVis = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil
                && isVis != null) {
            // Visibility goes through setVisibility, so the clone's table gets a Boolean and any
            // live view follows it.
            clonedWidget.setVisibility(((Boolean)isVis).booleanValue());
        }

        String cloneId;
        // The id is the prefix plus this id, or the same id when the prefix is null. It is written
        // to both the id and "cloneId".
        if(idPrefix != null) {
            cloneId = idPrefix + this.getID();
        } else {
            cloneId = this.getID();
        }

        clonedWidget.setTable(ATTR_WIDGET_ID, cloneId);
        clonedWidget.setTable("cloneId", cloneId);
        StreamUtil.processClone(clonedWidget, null, true);
        return clonedWidget;
    }

    @Override
    public final LuaWidget cloneForRow(LuaWidget widget) {
        // Like clone, but children are copied through cloneForRow or createClone. The gestureHandlers and pinchHandlers are
        // also copied and rebound to the new container.
        FlexContainerWidget clonedWidget = new FlexContainerWidget(this);
        clonedWidget.copyProperties(this);
        clonedWidget.setSegUIWidgetType();
        if(this.childWidgets.size() > 0) {
            Object[] clonedChildren = new Object[this.childWidgets.size() + 1];

            for(int i = 0; i < this.childWidgets.size(); ++i) {
                LuaWidget child = (LuaWidget)this.childWidgets.get(i);
                if(child instanceof ContainerWidget) {
                    // Nested containers receive this source container, not the clone, as their
                    // argument.
                    clonedChildren[i + 1] = ((ContainerWidget)child).cloneForRow(this);
                } else {
                    clonedChildren[i + 1] = child.createClone();
                }
            }

            clonedWidget.add(clonedChildren);
        }

        Object isVisObj;
        if((isVisObj = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil
                && isVisObj != null) {
            clonedWidget.setVisibility(((Boolean)isVisObj).booleanValue());
        }

        clonedWidget.SR = this.SR;
        SparseArray gestureHandlers = this.gestureHandlers;
        SparseArray touchHandlers = this.pinchHandlers;
        SparseArray clonedGestureHandlers = clonedWidget.gestureHandlers;
        int gestureCount = gestureHandlers.size();

        for(int i = 0; i < gestureCount; ++i) {
            SparseArray handlers = (SparseArray)gestureHandlers.valueAt(i);
            int handlerCount = handlers.size();
            SparseArray clonedHandlers = null;
            GestureHandler clonedHandler = null;

            // Each group is stored under the gestureType of its last cloned handler. An empty group is
            // dropped because clonedHandler stays null.
            for(int j = 0; j < handlerCount; ++j) {
                // copyFor binds each copied handler to the clone and attachTo registers it there,
                // while the inner keys are kept as they were.
                clonedHandler = ((GestureHandler)handlers.valueAt(j)).copyFor((ContainerWidget)clonedWidget);
                clonedHandler.attachTo((GestureDetectorHost)clonedWidget);
                int handlerKey = handlers.keyAt(j);
                if(clonedHandlers == null) {
                    clonedHandlers = new SparseArray();
                }

                clonedHandlers.put(handlerKey, clonedHandler);
            }

            if(clonedHandler != null) {
                // Example: a group holding handlers under keys 3 and 5 is rebuilt with the same
                // keys and stored under the gestureType of the handler at key 5.
                clonedGestureHandlers.put(clonedHandler.gestureType, clonedHandlers);
            }
        }

        SparseArray clonedTouchHandlers = clonedWidget.pinchHandlers;
        int touchCount = touchHandlers.size();

        for(int i = 0; i < touchCount; ++i) {
            SparseArray handlers = (SparseArray)touchHandlers.valueAt(i);
            int handlerCount = handlers.size();
            SparseArray clonedHandlers = null;
            PinchGestureHandler clonedHandler = null;

            for(int j = 0; j < handlerCount; ++j) {
                clonedHandler = ((PinchGestureHandler)handlers.valueAt(j)).copyFor((ContainerWidget)clonedWidget);
                clonedHandler.attachTo((GestureDetectorHost)clonedWidget);
                int handlerKey = handlers.keyAt(j);
                if(clonedHandlers == null) {
                    clonedHandlers = new SparseArray();
                }

                clonedHandlers.put(handlerKey, clonedHandler);
            }

            if(clonedHandler != null) {
                clonedTouchHandlers.put(clonedHandler.gestureType, clonedHandlers);
            }
        }

        return clonedWidget;
    }

    @Override
    public final void addTouchGestureDetector(GestureDetector detector, int type) {
        // These four forward straight to the layout, so they need a built view; applyConfig
        // re-adds the stored handlers to each new layout.
        this.layout.addTouchGestureDetector(detector, type);
    }

    @Override
    public final void removeTouchGestureDetector(GestureDetector detector, int type) {
        this.layout.removeTouchGestureDetector(detector, type);
    }

    @Override
    public final void addScaleGestureDetector(ScaleGestureDetector detector, int type) {
        this.layout.addScaleGestureDetector(detector, type);
    }

    @Override
    public final void removeScaleGestureDetector(ScaleGestureDetector detector, int type) {
        this.layout.removeScaleGestureDetector(detector, type);
    }

    @Override
    public final Serializable getRowContext() {
        // Returns null unless segUIRowWidget is set and a layout exists.
        return this.segUIRowWidget != null && this.layout != null?this.segUIRowWidget.getDataTable(this.segUIEventListener, true):null;
    }

    @Override
    public final void setBackgroundColor(Object color) {
        if(this.widgetState != KONY_WIDGET_RESTORE) {
            return;
        }

        // Without an override any color, even nil, reapplies a skin from getSkin(color); with an
        // override only a real color does.
        if(!this.isBackgroundOverridden() || this.isBackgroundOverridden() && color != null && color != LuaNil.nil) {
            this.applySkin(this.getSkin(color));
        }
    }

    @Override
    public final String addGestureRecognizer(int type, Object config, Object handler) {
        // Touch handling is installed when the first gesture is added to a live view. Otherwise
        // getWidget installs it when the view is built.
        boolean hadNoGestures = this.gestureHandlers.size() == 0;
        String result = super.addGestureRecognizer(type, config, handler);
        if(hadNoGestures && this.widgetState == KONY_WIDGET_RESTORE) {
            this.setupTouchListeners();
        }

        return result;
    }

    @Override
    public final void setTouchListener() {
        this.setupTouchListeners();
    }

    private void setupTouchListeners() {
        // Listeners are installed at most once per layout, and only when a gesture, a touch
        // handler or drag events exist. A scroll container takes touches on its scroll view, a
        // plain one on the layout itself.
        if(this.touchListener == null) {
            int gestureCount = this.gestureHandlers.size();
            int touchCount = this.pinchHandlers.size();
            // Example: with no gestures, no pinch handlers and no drag events, touchListener stays
            // null, so a later call can still install listeners.
            if(gestureCount > 0 || touchCount > 0 || this.hasDragEvents()) {
                if(this.scrollable) {
                    this.layout.getScrollView().setOnTouchListener(new TouchForwardListener(this));
                    this.touchListener = new DragEventForwarder(this);
                    this.layout.setTouchListener(this.touchListener);
                } else {
                    this.layout.setOnTouchListener(new TouchDispatchListener(this));
                    this.touchListener = new DragEventListener(this);
                    this.layout.setTouchListener(this.touchListener);
                }
            }
        }

    }

    public final void invokeAddWidgetsCallback() {
        // Runs only at stage 1 and advances to 2 even without a callback. On failure the stage
        // stays 1, so the next call retries. Non-Lua errors are wrapped in a LuaError with code
        // 605.
        if (this.lifecycleStage == 1) {
            try {
                Object callback;
                if ((callback = super.getTable(addWidgetsKey)) != LuaNil.nil) {
                    ((Function)callback).bH(true);
                    ((Function)callback).execute(new Object[]{this});
                }

                this.lifecycleStage = 2;
            } catch (Exception e) {
                if (e instanceof LuaError) {
                    throw (LuaError) e;
                }

                throw new LuaError("Error in Master addWidgets callback." + e.getMessage(), 605);
            }
        }

    }

    public final void init() {
        // Runs only after the addWidgets step (stage 2) and moves to 3. A call at stage 1 or 3
        // does nothing.
        if (this.lifecycleStage == 2) {
            try {
                Object callback;
                if ((callback = super.getTable(initKey)) != LuaNil.nil) {
                    ((Function)callback).execute(new Object[]{this});
                }

                this.lifecycleStage = 3;
            } catch (Exception e) {
                if (e instanceof LuaError) {
                    throw (LuaError) e;
                }

                throw new LuaError("Error in Master init callback." + e.getMessage(), 605);
            }
        }

    }

    public final void dispatchPreShow() {
        // The container's own preShow runs synchronously, and only with an activity context,
        // before its children's. The later hooks below run children first.
        Object handler = super.getTable(preShowKey);
        Function function = null;
        if (handler != LuaNil.nil) {
            function = (Function)handler;
        }

        try {
            // With no activity context the hook is skipped silently, but the children are still
            // visited.
            if (function != null && KonyMain.getActivityContext() != null) {
                function.execute(new Object[]{this});
            }
        } catch (Exception e) {
            if (e instanceof LuaError) {
                throw (LuaError) e;
            }

            throw new LuaError("Error in flex preshow callback. " + e.getMessage(), 605);
        }

        // Nested containers recurse; FlexParamsWidget children get preShow().
        for (LuaWidget w : (ArrayList<LuaWidget>) this.childWidgets) {
            if (w instanceof FlexContainerWidget) {
                ((FlexContainerWidget)w).dispatchPreShow();
            }

            if (w instanceof FlexParamsWidget) {
                ((FlexParamsWidget)w).preShow();
            }
        }

    }

    public final void dispatchPostShow() {
        // Children are handled first; this container's postShow is then sent as a message rather
        // than run inline.
        for (LuaWidget w : (ArrayList<LuaWidget>) this.childWidgets) {
            if (w instanceof FlexContainerWidget) {
                ((FlexContainerWidget)w).dispatchPostShow();
            }

            if (w instanceof FlexParamsWidget) {
                ((FlexParamsWidget)w).postShow();
            }
        }

        Object handler = super.getTable(postShowKey);
        Function function = null;
        if (handler != LuaNil.nil) {
            function = (Function)handler;
        }

        if (function != null) {
            android.os.Message message;
            (message = android.os.Message.obtain()).what = 7;
            message.obj = function;
            Bundle bundle;
            (bundle = new Bundle(2)).putSerializable("key0", this);
            bundle.putSerializable("keepVKBOpen", Boolean.valueOf(true));
            message.setData(bundle);
            KonyMain.getActivityContext();
            KonyMain.getHandler().sendMessage(message);
        }

    }

    public final void dispatchDestroy() {
        // Children first, then this container's onDestroy, sent as a message.
        for (LuaWidget w : (ArrayList<LuaWidget>) this.childWidgets) {
            if (w instanceof FlexContainerWidget) {
                ((FlexContainerWidget)w).dispatchDestroy();
            }

            if (w instanceof FlexParamsWidget) {
                ((FlexParamsWidget)w).destroy();
            }
        }

        Object handler = super.getTable(onDestroyKey);
        Function function = null;
        if (handler != LuaNil.nil) {
            function = (Function)handler;
        }

        if (function != null) {
            android.os.Message message;
            (message = android.os.Message.obtain()).what = 7;
            message.obj = function;
            Bundle bundle;
            (bundle = new Bundle(1)).putSerializable("key0", this);
            bundle.putSerializable("hideProgress", Boolean.valueOf(true));
            bundle.putSerializable("keepVKBOpen", Boolean.valueOf(true));
            message.setData(bundle);
            KonyMain.getActivityContext();
            KonyMain.getHandler().sendMessage(message);
        }

    }

    public final void dispatchHide() {
        // Children first, then this container's onHide, sent as a message.
        for (LuaWidget w : (ArrayList<LuaWidget>) this.childWidgets) {
            if (w instanceof FlexContainerWidget) {
                ((FlexContainerWidget)w).dispatchHide();
            }

            if (w instanceof FlexParamsWidget) {
                ((FlexParamsWidget)w).hide();
            }
        }

        Object handler = super.getTable(onHideKey);
        Function function = null;
        if (handler != LuaNil.nil) {
            function = (Function)handler;
        }

        if (function != null) {
            android.os.Message message;
            (message = android.os.Message.obtain()).what = 7;
            message.obj = function;
            Bundle bundle;
            (bundle = new Bundle(1)).putSerializable("key0", this);
            message.setData(bundle);
            KonyMain.getActivityContext();
            KonyMain.getHandler().sendMessage(message);
        }

    }

    public final void destroy() {
        // Nested containers are destroyed first.
        Iterator iterator = this.getChildWidgets().iterator();

        while(iterator.hasNext()) {
            LuaWidget child = (LuaWidget)iterator.next();
            if(child instanceof FlexContainerWidget) {
                ((FlexContainerWidget)child).destroy();
            }
        }

        // A deferred container drops all children and returns to stage 1, so its addWidgets and
        // init callbacks run again on the next initialization.
        if(this.deferredInit) {
            // removeAll also posts the view removal when a view exists.
            this.removeAll();
            this.lifecycleStage = 1;
            this.deferredChildren.clear();
        }

        Object controllerName;
        // The name is read through superGetTable, so this lookup does not trigger deferred
        // initialization.
        if((controllerName = this.superGetTable("_konyControllerName")) != LuaNil.nil) {
            ControllerRegistry.release(controllerName);
        }

    }

    public final Vector getDeferredChildren() {
        // Returns the live vector, not a copy.
        return this.deferredChildren;
    }

    public static void invokeControllerCallback(Object[] args) {
        // args[0] is the container, args[1] the callback and args[2] an optional extra. Fewer than
        // 2 args, or a container with no controller name, make this a no-op. Failures are only
        // printed.
        if (args == null || args.length <= 1) {
            return;
        } else {
            FlexContainerWidget container = (FlexContainerWidget)args[0];
            Object callback;
            // container.getTable may run deferred initialization before the name is read.
            if((callback = container.getTable("_konyControllerName")) == LuaNil.nil) {
                return;
            } else {
                callback = args[1];
                Object extra;
                if(args.length > 2) {
                    extra = args[2];
                } else {
                    extra = null;
                }

                try {
                    ControllerRegistry.invoke(callback, new Object[]{container.getControllerCallbackOwner(), extra});
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private void applyRippleBackground(LuaTable rippleTable) {
        // A null table removes the ripple. The background is redrawn only when a view exists.
        RippleBackground ripple = null;
        if (rippleTable != null) {
            ripple = RippleBackground.create(rippleTable.map, this);
        }

        this.layout.setBackgroundSpec(ripple);
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            this.layout.applyBackground();
        }

    }

    @Override
    public final boolean canPropagateChildrenToParent() {
        // Returns the opposite of the isMaster value copied at construction.
        return !this.noPropagate;
    }

    @Override
    public final void setFontColor(Object[] args) {
    }

    /**
     * Lets the static accessor and destroy read stored values without this class's getTable
     * override.
     */
    private Object superGetTable(Object key) {
        return super.getTable(key);
    }
}
