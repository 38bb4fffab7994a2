/*
 * Base of the script widgets. It keeps properties in the inherited table, holds the native view
 * once built, and puts geometry into flexParams for flex-container parents. applyProperty handles
 * only the common keys (geometry, zIndex, opacity, enable); subclasses handle their own keys first
 * and then fall back here. Script callbacks either go to the script thread as handler messages
 * through postCallback or run at once through dispatchEvent. The segment-row fields link a widget
 * copy to its row, its row's data and the properties to reset at the next bind.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

import app.image.AnimatedWidget;
import app.image.AnimatorHolder;
import app.image.ContainerListener;
import app.image.FlexLayoutParams;
import app.image.LayoutUnits;
import app.image.SkinResolver;
import app.image.StreamUtil;
import app.image.ViewBounds;
import app.image.GestureDetectorHost;

/**
 * A widget: a script table (the engine's object, with its handle) that keeps the widget's
 * properties, and the native view built from them. In KONY_WIDGET_BACKUP there is no view and
 * properties are only stored; in KONY_WIDGET_RESTORE the view exists and applyPropertyOnUiThread() applies each change
 * to it through applyProperty() on the UI thread.
 */
public abstract class LuaWidget extends KonyJSObject implements WidgetStateSink {
    /**
     * Before any view is built, the value is KONY_WIDGET_BACKUP: setTable only stores.
     */
    public static final int KONY_WIDGET_BACKUP = 0;
    /**
     * The view exists; setTable stores and then applies the change.
     */
    public static final int KONY_WIDGET_RESTORE = 1;

    // Property names. Widgets compare interned keys with ==, so these stay literals.
    public static final String ATTR_WIDGET_ID = "id";
    public static final String ATTR_WIDGET_SKIN = "skin";
    public static final String ATTR_WIDGET_FOCUS_SKIN = "focusSkin";
    public static final String ATTR_WIDGET_ISVISIBLE = "isVisible";
    public static final String ATTR_WIDGET_VISIBLE = "visible";
    public static final String ATTR_WIDGET_ENABLE = "enable";
    public static final String ATTR_WIDGET_SET_ENABLED = "setEnabled";
    public static final String ATTR_WIDGET_LABEL = "text";
    public static final String ATTR_WIDGET_Label_I18NKEY = "i18nkey";
    public static final String ATTR_WIDGET_ACCESSIBILITY_CONFIG = "accessibilityConfig";
    public static final String ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN = "a11yHidden";
    public static final String ATTR_WIDGET_ALIGNMENT = "widgetAlignment";
    public static final String ATTR_WIDGET_PADDING = "padding";
    public static final String ATTR_WIDGET_MARGIN = "margin";
    public static final String ATTR_WIDGET_PADDING_IN_PIXEL = "paddingInPixel";
    public static final String ATTR_WIDGET_MARGIN_IN_PIXEL = "marginInPixel";
    public static final String ATTR_WIDGET_CONTAINER_WEIGHT = "containerWeight";
    public static final String ATTR_WIDGET_CONTAINER_HEIGHT = "containerHeight";
    public static final String ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE = "containerHeightReference";
    public static final String ATTR_WIDGET_HEXPAND = "hExpand";
    public static final String ATTR_WIDGET_VEXPAND = "vExpand";
    public static final String ATTR_WIDGET_ANIMATION = "animation";
    public static final String ATTR_WIDGET_PLATFORMSPECIFIC = "platformSpecific";
    public static final String ATTR_WIDGET_LEFT = "left";
    public static final String ATTR_WIDGET_TOP = "top";
    public static final String ATTR_WIDGET_RIGHT = "right";
    public static final String ATTR_WIDGET_BOTTOM = "bottom";
    public static final String ATTR_WIDGET_WIDTH = "width";
    public static final String ATTR_WIDGET_HEIGHT = "height";
    public static final String ATTR_WIDGET_CENTERX = "centerX";
    public static final String ATTR_WIDGET_CENTERY = "centerY";
    public static final String ATTR_WIDGET_MIN_WIDTH = "minWidth";
    public static final String ATTR_WIDGET_MAX_WIDTH = "maxWidth";
    public static final String ATTR_WIDGET_MIN_HEIGHT = "minHeight";
    public static final String ATTR_WIDGET_MAX_HEIGHT = "maxHeight";
    public static final String ATTR_WIDGET_ZINDEX = "zIndex";
    public static final String ATTR_WIDGET_OPACITY = "opacity";
    public static final String ATTR_WIDGET_BACKGROUND_COLOR = "backgroundColor";
    /**
     * The touch event keys; hasDragEvents and handleDragEvent read them.
     */
    private static final String onTouchStartKey = "onTouchStart";
    private static final String onTouchMoveKey = "onTouchMove";
    private static final String onTouchEndKey = "onTouchEnd";
    /**
     * This key is read from the parent widget to choose the default geometry unit.
     */
    private static final String defaultUnitKey = "defaultUnitSize";

    /**
     * The geometry keys, and the FlexLayoutParams field each fills (FlexContainerWidget's mapping: the
     * field named right holds top, top holds right, the margins and min fields hold min/max and the
     * centres).
     */
    private static final String[] flexKeys = {ATTR_WIDGET_LEFT, ATTR_WIDGET_TOP, ATTR_WIDGET_RIGHT, ATTR_WIDGET_BOTTOM,
            ATTR_WIDGET_WIDTH, ATTR_WIDGET_HEIGHT, ATTR_WIDGET_CENTERX, ATTR_WIDGET_CENTERY, ATTR_WIDGET_MIN_WIDTH,
            ATTR_WIDGET_MAX_WIDTH, ATTR_WIDGET_MIN_HEIGHT, ATTR_WIDGET_MAX_HEIGHT};

    /** KONY_WIDGET_BACKUP or KONY_WIDGET_RESTORE. */
    public int widgetState = KONY_WIDGET_BACKUP;
    /** The parent widget. */
    public LuaWidget parentWidget;
    /** This widget's params as a child of a flex container. */
    public FlexLayoutParams flexParams;
    /** The view, once built. */
    public View widgetView;
    /** Enabled. */
    public boolean widgetEnabled = true;
    /** setWeight() was called. */
    public boolean weightSet;
    /**
     * The constructor's tables as given. copyProperties hands them to clones by reference.
     */
    public LuaTable mBasicConfig;
    public LuaTable mLayoutConfig;
    public LuaTable mPspConfig;
    /** Gesture handlers by gesture type, then by id. */
    public SparseArray<SparseArray<GestureHandler>> gestureHandlers = new SparseArray<>();
    /** Pinch handlers by gesture type, then by id. */
    public SparseArray<SparseArray<PinchGestureHandler>> pinchHandlers = new SparseArray<>();
    /** Gesture state shared with the widget's row copies. */
    public Object SR;
    /** In a segment row: the row widget, and the listener that gives its context (segUIRowWidget.getDataTable(segUIEventListener)). */
    public LuaWidget segUIRowWidget;
    public Object segUIEventListener;
    public Object ahX;
    public int ahW;
    /** containerHeight in percent; negative fills or wraps. */
    public float containerHeightPercent = -1.0F;
    /** containerHeightReference: 1 the parent's (or the screen's) height, 2 the form's. */
    public int containerHeightReference = 1;
    /** The parent's height in pixels, -1 when unknown. */
    public int parentHeight = -1;
    /**
     * setTouchListener installs this listener once a view exists; while it is null, the view gets
     * no listener.
     */
    public View.OnTouchListener viewTouchListener;
    public boolean bRegisterForHeightChange;
    /** In a segment row: the context that the data change listener gets. */
    public Object mSegUIWidgetDataChangeHolder;
    /**
     * This is set together with mSegUIWidgetDataChangeHolder by setWidgetInSegUIDataChageListener.
     */
    protected Object segUIDataChangeListener;
    /**
     * setSegUIWidgetType sets this, and copyProperties copies it to clones.
     */
    private SegUIWidgetType segUIWidgetType;
    /** In a segment row: the properties that row data set on this widget, reset at its next bind. */
    private HashSet segUIResetProps = new HashSet();
    /**
     * One counter serves both pinch and other gestures, so ids start at 1 and never repeat within
     * a widget.
     */
    private int gestureCount;
    private AnimatedWidget animation;
    private Object animationCallbacks;
    /**
     * When true, startPendingAnimation will start the animation once the view exists.
     */
    private boolean animationPending;

    protected LuaWidget() {
    }

    /** A widget with room for the given number of entries. */
    protected LuaWidget(int listSize, int hashSize, float loadFactor, boolean flag) {
    }

    /** A widget of the given script type, holding the entries of the table. */
    protected LuaWidget(LuaTable properties, WidgetType type) {
        // The entries are copied into this widget's own list and map, so later setTable calls on
        // the widget don't write into the given table; mBasicConfig still refers to that table.
        list.addAll(properties.list);
        map.putAll(properties.map);
        mBasicConfig = properties;
    }

    public abstract View getWidget();

    public abstract String getType();

    /** Copies the properties common to all widgets from the constructor's tables. */
    protected void init(LuaTable basic, LuaTable layout, LuaTable platform) {
        // The platform table is not read here. Layout is read after basic, so for a duplicate key
        // layout's value is the one stored.
        LuaTable[] tables = {basic, layout};
        for (LuaTable table : tables) {
            for (int i = 0; table != null && i < flexKeys.length; i++) {
                copy(table, flexKeys[i]);
            }
            if (table != null) {
                copy(table, ATTR_WIDGET_ZINDEX);
                copy(table, ATTR_WIDGET_OPACITY);
                copy(table, onTouchStartKey);
                copy(table, onTouchMoveKey);
                copy(table, onTouchEndKey);
            }
        }
    }

    /**
     * Nil values are skipped, so absent keys add no entries. super.setTable stores only and
     * bypasses the subclasses' setTable, so nothing reaches a view.
     */
    private void copy(LuaTable table, String key) {
        Object value = table.getTable(key);
        if (value != LuaNil.nil) {
            super.setTable(key, value);
        }
    }

    /** Applies a stored property to the view, on the UI thread. */
    protected void applyPropertyOnUiThread(final Object key, final Object value) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                applyProperty(key, value);
            }
        });
    }

    /** Runs a change of the view now when on the UI thread, else posts it there. */
    protected static void onMainThread(Runnable change) {
        // On the UI thread, the change runs before this returns. From any other thread, it is
        // queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            change.run();
        } else {
            KonyMain.postOnUiThread(change);
        }
    }

    /** Applies the properties common to all widgets: geometry, z-index, opacity and enabled. */
    protected void applyProperty(Object key, Object value) {
        // Interning makes the == comparisons with the constant names hold even for key strings
        // built at run time.
        String name = ((String) key).intern();
        // Any geometry key or zIndex refills all of flexParams from the stored table, so the value
        // must already be stored; setTable stores before applying.
        if (name == ATTR_WIDGET_ZINDEX || isFlexKey(name)) {
            setFlexLayoutParams();
            if (widgetView != null) {
                widgetView.requestLayout();
            }
        } else if (name == ATTR_WIDGET_OPACITY && widgetView != null) {
            // An opacity that isn't a number resets the view to fully opaque (1).
            Object opacity = StreamUtil.valueOfType(value, 1);
            widgetView.setAlpha(opacity == null ? 1f : ((Double) opacity).floatValue());
        } else if (name == ATTR_WIDGET_SET_ENABLED || name == ATTR_WIDGET_ENABLE) {
            // An enable value that isn't a boolean is ignored.
            Object enabled = StreamUtil.valueOfType(value, 0);
            if (enabled != null) {
                setEnabled((Boolean) enabled);
            }
        }
    }

    private static boolean isFlexKey(String name) {
        for (String key : flexKeys) {
            // This compares by identity, so it works only with interned names, as applyProperty
            // passes.
            if (key == name) {
                return true;
            }
        }
        return false;
    }

    /** Creates flexParams if there are none, and fills them from the stored geometry. */
    public void setFlexLayoutParams() {
        if (flexParams == null) {
            // New params wrap their content until the geometry fields say otherwise.
            flexParams = new FlexLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (flexParams.bounds == null) {
            flexParams.bounds = new ViewBounds();
        }
        // All twelve fields are rewritten every time, from whatever each key holds, absent keys
        // included.
        for (int i = 0; i < flexKeys.length; i++) {
            setFlexField(i, LayoutUnits.parseDimension(super.getTable(flexKeys[i])));
        }
        // A zIndex that isn't a number leaves the previous zIndex in flexParams.
        Object zIndex = StreamUtil.valueOfType(super.getTable(ATTR_WIDGET_ZINDEX), 1);
        if (zIndex != null) {
            flexParams.zIndex = ((Double) zIndex).intValue();
        }
    }

    /**
     * The indices follow the order of flexKeys; index 11, maxHeight, is the default case.
     */
    private void setFlexField(int index, long value) {
        switch (index) {
            case 0: flexParams.left = value; break;
            case 1: flexParams.top = value; break;
            case 2: flexParams.right = value; break;
            case 3: flexParams.bottom = value; break;
            case 4: flexParams.width = value; break;
            case 5: flexParams.height = value; break;
            case 6: flexParams.centerX = value; break;
            case 7: flexParams.centerY = value; break;
            case 8: flexParams.minWidth = value; break;
            case 9: flexParams.maxWidth = value; break;
            case 10: flexParams.minHeight = value; break;
            default: flexParams.maxHeight = value; break;
        }
    }

    private long flexField(int index) {
        switch (index) {
            case 0: return flexParams.left;
            case 1: return flexParams.top;
            case 2: return flexParams.right;
            case 3: return flexParams.bottom;
            case 4: return flexParams.width;
            case 5: return flexParams.height;
            case 6: return flexParams.centerX;
            case 7: return flexParams.centerY;
            case 8: return flexParams.minWidth;
            case 9: return flexParams.maxWidth;
            case 10: return flexParams.minHeight;
            default: return flexParams.maxHeight;
        }
    }

    /** Sets one geometry value: encoded when unit is -1, else a Float in that unit. */
    private void setFlex(int index, Object value, long unit) {
        // Before the view and its params exist, nothing is recorded. The stored table is not
        // updated either, so the next setFlexLayoutParams overwrites this value.
        if (widgetState != KONY_WIDGET_RESTORE || flexParams == null) {
            return;
        }
        // When unit is -1, the value must be a Long; otherwise it must be a Float. Anything else
        // makes the cast throw.
        setFlexField(index, unit == -1L ? (Long) value : LayoutUnits.fromObject((double) (Float) value, unit));
    }

    /** One geometry value: encoded when unit is -1, else in pixels; -1 while there is no view. */
    private Object getFlex(int index, long unit) {
        // Before the view is built, the result is -1 as an Integer. Callers get an Integer, a Long
        // or a Double depending on the case.
        if (widgetState != KONY_WIDGET_RESTORE || flexParams == null) {
            return -1;
        }
        if (unit == -1L) {
            return flexField(index);
        }
        // Left, right, width, centerX, minWidth and maxWidth resolve against the parent's width;
        // the rest resolve against its height. So index 9 uses the width and index 10 the height.
        boolean horizontal = index == 0 || index == 2 || index == 4 || index == 6 || index == 8 || index == 9;
        return (double) LayoutUnits.resolveSize(flexField(index), getDefaultUnit(), horizontal ? getParentWidth() : getParentHeight());
    }

    /**
     * Each pair is one flexKeys index, from 0 (left) to 11 (maxHeight).
     */
    public void setFlexLeft(Object value, long unit) { setFlex(0, value, unit); }
    public Object getFlexLeft(long unit) { return getFlex(0, unit); }
    public void setFlexTop(Object value, long unit) { setFlex(1, value, unit); }
    public Object getFlexTop(long unit) { return getFlex(1, unit); }
    public void setFlexRight(Object value, long unit) { setFlex(2, value, unit); }
    public Object getFlexRight(long unit) { return getFlex(2, unit); }
    public void setFlexBottom(Object value, long unit) { setFlex(3, value, unit); }
    public Object getFlexBottom(long unit) { return getFlex(3, unit); }
    public void setFlexWidth(Object value, long unit) { setFlex(4, value, unit); }
    public Object getFlexWidth(long unit) { return getFlex(4, unit); }
    public void setFlexHeight(Object value, long unit) { setFlex(5, value, unit); }
    public Object getFlexHeight(long unit) { return getFlex(5, unit); }
    public void setFlexCenterX(Object value, long unit) { setFlex(6, value, unit); }
    public Object getFlexCenterX(long unit) { return getFlex(6, unit); }
    public void setFlexCenterY(Object value, long unit) { setFlex(7, value, unit); }
    public Object getFlexCenterY(long unit) { return getFlex(7, unit); }
    public void setFlexMinWidth(Object value, long unit) { setFlex(8, value, unit); }
    public Object getFlexMinWidth(long unit) { return getFlex(8, unit); }
    public void setFlexMaxWidth(Object value, long unit) { setFlex(9, value, unit); }
    public Object getFlexMaxWidth(long unit) { return getFlex(9, unit); }
    public void setFlexMinHeight(Object value, long unit) { setFlex(10, value, unit); }
    public Object getFlexMinHeight(long unit) { return getFlex(10, unit); }
    public void setFlexMaxHeight(Object value, long unit) { setFlex(11, value, unit); }
    public Object getFlexMaxHeight(long unit) { return getFlex(11, unit); }

    /** Makes the view take its changed params. */
    public void setWidgetParams() {
        if (widgetView != null && widgetView.getLayoutParams() != null) {
            // Setting the same params object again makes the view request a new layout with the
            // changed values.
            widgetView.setLayoutParams(widgetView.getLayoutParams());
        }
    }

    public void setZIndex(float zIndex) {
        if (widgetState == KONY_WIDGET_RESTORE && flexParams != null) {
            // The value is truncated, so 2.9 gives zIndex 2. Before the view exists, the call is
            // ignored.
            flexParams.zIndex = (int) zIndex;
        }
    }

    public float getZIndex() {
        return widgetState == KONY_WIDGET_RESTORE && flexParams != null ? flexParams.zIndex : -1;
    }

    /** The default unit of this widget's geometry: that of the flex container it is in. */
    public long getDefaultUnit() {
        // Without a parent, or when the parent's value isn't a string, the unit is
        // LayoutUnits.DEFAULT.
        Object unit = parentWidget == null ? null : StreamUtil.valueOfType(parentWidget.getProperty(defaultUnitKey), 2);
        // The comparison ignores case, so "DP" and "dp" both match.
        if ("dp".equalsIgnoreCase((String) unit)) {
            return 0x10000000L;
        }
        return "px".equalsIgnoreCase((String) unit) ? 0x30000000L : LayoutUnits.DEFAULT;
    }

    /** The width that percentages of this widget's geometry are taken of, in pixels. */
    public int getParentWidth() {
        View parent = parentView();
        // A parent view that hasn't been laid out yet returns 0 here; only a missing parent view
        // falls back to the screen width.
        return parent != null ? parent.getWidth() : screen().getResources().getDisplayMetrics().widthPixels;
    }

    public int getParentHeight() {
        View parent = parentView();
        return parent != null ? parent.getHeight() : screen().getResources().getDisplayMetrics().heightPixels;
    }

    private View parentView() {
        // The view's real parent is preferred; the parent widget's view is used only when this
        // view isn't attached.
        if (widgetView != null && widgetView.getParent() instanceof View) {
            return (View) widgetView.getParent();
        }
        return parentWidget != null ? parentWidget.widgetView : null;
    }

    private static android.content.Context screen() {
        return KonyMain.getAppContext();
    }

    /** Stores a widget under its id in this widget's table, or removes it (null). */
    public void putChildWidget(String id, Object widget) {
        // A null id is ignored, so a widget without an id is never registered with its parent.
        if (id != null) {
            super.setTable(id, widget);
        }
    }

    public LuaWidget getChildWidget(String id) {
        Object child = super.getTable(id);
        // A property that happens to share the id's name but isn't a widget gives null.
        return child instanceof LuaWidget ? (LuaWidget) child : null;
    }

    public ArrayList getChildWidgets() {
        // This is always a new empty list, so changes a caller makes to it don't affect the
        // widget.
        return new ArrayList();
    }

    /** Whether the form tracks this descendant; no form widget tracks any. */
    protected boolean isTrackedByForm(LuaWidget widget) {
        return false;
    }

    /** Whether the parent lays this widget out by its flex geometry (a flex container does). */
    public boolean isParentTypeFlex() {
        // Only parents that are ContainerListeners lay children out by flexParams.
        return parentWidget instanceof ContainerListener;
    }

    /** The view index of a child's position. */
    public int getChildConvertedIndex(int index) {
        return index;
    }

    /** Whether a background colour or a row decides the background, so skins are not applied. */
    public boolean isBackgroundOverridden() {
        return false;
    }

    /** Whether the parent is a box that shares its width by weight (hExpand counts there). */
    public boolean isInWeightedBox() {
        return parentWidget instanceof BoxWidget;
    }

    /** After the view is built: nothing to add. */
    public void afterViewBuilt() {
    }

    /** After the view is built: starts an animation that waited for the view. */
    public void startPendingAnimation() {
        // This does nothing unless setAnimation asked to start while there was no view.
        if (animationPending && animation != null) {
            animationPending = false;
            startAnimation();
        }
    }

    public Skin getSkin() {
        return SkinResolver.resolve(super.getTable(ATTR_WIDGET_SKIN));
    }

    /** A skin of the given background colour. */
    public Skin getSkin(Object color) {
        // The background colour goes into a one-key skin table.
        LuaTable skin = new LuaTable();
        skin.setTable(ATTR_WIDGET_BACKGROUND_COLOR, color);
        return new Skin(skin);
    }

    /** Installs the stored event handlers on the view. */
    public void setWidgetEvents() {
        setTouchListener();
    }

    public void setTouchListener() {
        // With no view or no listener, this does nothing.
        if (widgetView != null && viewTouchListener != null) {
            widgetView.setOnTouchListener(viewTouchListener);
        }
    }

    /** Gives the view the widget's id, for test automation. */
    public void setWidgetID(View view) {
        if (view != null) {
            // The tag is the id string, or null when the widget has none.
            view.setTag(getID());
        }
    }

    /** The container to tell of height changes; nothing here listens for them. */
    public void updateHeightChangeListener(LuaWidget listener) {
    }

    /** Sets the parent, which then knows this widget by its id. */
    public void setParent(LuaWidget parent) {
        parentWidget = parent;
        // The parent stores this widget under its id, so getChildWidget on the parent finds it. A
        // null id registers nothing.
        if (parent != null) {
            parent.putChildWidget(getID(), this);
        }
    }

    public LuaWidget getParent() {
        return parentWidget;
    }

    public String getID() {
        Object id = super.getTable(ATTR_WIDGET_ID);
        // An id that isn't a string gives its Java text, so the number 5 stored as a double gives
        // "5.0".
        return id == LuaNil.nil ? null : id.toString();
    }

    public int getWidgetState() {
        return widgetState;
    }

    /** Drops the view; the next getWidget builds a new one. */
    public void cleanup() {
        // Only the view reference is dropped and widgetState is kept; ImageStripWidget, for one,
        // sets KONY_WIDGET_BACKUP itself.
        widgetView = null;
    }

    public void handleOrientationChange(int orientation) {
    }

    /** Removes the view from the group it sits in, and drops it. */
    public void removeViewFrom(ViewGroup group) {
        // This acts only when the view is a direct child of that group; otherwise the view is
        // kept.
        if (widgetView != null && group != null && widgetView.getParent() == group) {
            group.removeView(widgetView);
            cleanup();
        }
    }

    public Hashtable getProperties() {
        // The result is a snapshot, so later property changes don't show in it.
        return new Hashtable(map);
    }

    public Object getProperty(String name) {
        return super.getTable(name);
    }

    /** What an alert shows for the widget. */
    public String getPropertiesInfo() {
        return getType() + " " + getID() + " " + getProperties();
    }

    public void setFocus() {
        if (widgetView != null) {
            widgetView.requestFocus();
        }
    }

    public void setVisibility(boolean visible) {
        // The value is stored first, so a rebuilt view can read it. The view is changed directly
        // on the calling thread.
        super.setTable(ATTR_WIDGET_ISVISIBLE, visible);
        if (widgetView != null) {
            widgetView.setVisibility(toVisibility(visible));
        }
    }

    public void setEnabled(boolean enabled) {
        // The flag is kept even without a view. setEnabled is also where the enable and setEnabled
        // properties end up.
        widgetEnabled = enabled;
        if (widgetView != null) {
            widgetView.setEnabled(enabled);
        }
    }

    public void setWeight() {
        weightSet = true;
    }

    public int getWidth() {
        // Before the view exists, or before it has been laid out, the size is 0.
        return widgetView == null ? 0 : widgetView.getWidth();
    }

    protected int getHeight() {
        return widgetView == null ? 0 : widgetView.getHeight();
    }

    public void setWidth(int width) {
        // Only the params change, not the stored width property. Without flexParams, the call is
        // ignored.
        if (flexParams != null) {
            flexParams.width = LayoutUnits.parseDimension((double) width);
            setWidgetParams();
        }
    }

    public void setHeight(int height) {
        if (flexParams != null) {
            flexParams.height = LayoutUnits.parseDimension((double) height);
            setWidgetParams();
        }
    }

    /** Applies the stored height again. */
    public void setHeight() {
        // In this class the call does nothing; only widgets that override applyContainerHeight
        // react.
        applyContainerHeight();
    }

    /** Applies the container height; widgets sized by containerHeight do it. */
    protected void applyContainerHeight() {
    }

    public void setBackgroundColor(Object color) {
        if (widgetView != null) {
            // Without a view, the colour is neither applied nor stored.
            widgetView.setBackground(getSkin(color).toDrawable());
        }
    }

    public void setFontColor(Object[] args) {
    }

    public int getVisibleChildCount() {
        return 0;
    }

    /** The row data of a segment row's widget. */
    public Serializable getRowContext() {
        // The listener passed in takes the WidgetEventListener path of the row widget's
        // getDataTable.
        return segUIRowWidget == null ? null : segUIRowWidget.getDataTable(segUIEventListener, true);
    }

    /** The data table stored under a key; for a segment row's listener, the row's context. */
    public LuaTable getDataTable(Object key, boolean copy) {
        // This path casts this widget to ContainerWidget, so the key may be a listener only when
        // it is called on a container, as getRowContext does with the row widget.
        if (key instanceof WidgetEventListener) {
            return ((WidgetEventListener) key).getRowContext((ContainerWidget) this);
        }
        // A stored value that isn't a table gives null.
        Object value = super.getTable(key);
        return value instanceof LuaTable ? (LuaTable) value : null;
    }

    /** The first argument of a controller callback: the parent, whose function it calls. */
    public Object getControllerCallbackOwner() {
        return parentWidget;
    }

    public boolean canPropagateChildrenToParent() {
        return true;
    }

    /** Runs the script callback stored under the key, with the widget. */
    public void dispatchEvent(String key) {
        // Unlike postCallback, this runs on the calling thread and waits for the script. A
        // non-function value is ignored.
        Object handler = super.getTable(key);
        if (handler instanceof Function) {
            try {
                ((Function) handler).execute(new Object[]{this});
            } catch (Exception e) {
                // Any failure in the script comes back as LuaError 605 naming the key, for example
                // "Error in onClick callback. ..." with the cause's message.
                throw new LuaError("Error in " + key + " callback. " + e.getMessage(), 605);
            }
        }
    }

    /** Sends a script callback with its arguments to the script thread. */
    public static void postCallback(Object handler, Object... args) {
        // Without a function or without the script thread's handler, the event is dropped without
        // any notice.
        if (!(handler instanceof Function) || KonyMain.getHandler() == null) {
            return;
        }
        Message message = Message.obtain();
        // The receiver finds the function in obj and the arguments under key0, key1 and so on;
        // what is 1 for every callback sent from here.
        message.what = 1;
        message.obj = handler;
        Bundle data = new Bundle(args.length);
        for (int i = 0; i < args.length; i++) {
            // For onSelection(widget, 2.0), key0 holds the widget and key1 holds 2.0. Every
            // argument must be Serializable, or the cast throws.
            data.putSerializable("key" + i, (Serializable) args[i]);
        }
        // keepVKBOpen is true for every callback sent from here.
        data.putSerializable("keepVKBOpen", Boolean.TRUE);
        message.setData(data);
        KonyMain.getHandler().sendMessage(message);
    }

    public LuaWidget clone(String idPrefix) {
        // This base version always throws LuaError 100; only subclasses that override it, such as
        // ImageWidget, can be cloned.
        throw new LuaError("clone is not supported by " + getType(), 100);
    }

    public LuaWidget createClone() {
        return clone(null);
    }

    /** Copies the fields that a clone keeps from its source. */
    public void copyProperties(LuaWidget source) {
        // The config tables and the handle are shared with the source, not copied.
        mBasicConfig = source.mBasicConfig;
        mLayoutConfig = source.mLayoutConfig;
        mPspConfig = source.mPspConfig;
        widgetEnabled = source.widgetEnabled;
        weightSet = source.weightSet;
        handle = source.handle;
        segUIWidgetType = source.segUIWidgetType;
        // The params go through the copy constructor, so changing the clone's geometry doesn't
        // move the source's view.
        if (source.flexParams != null) {
            flexParams = new FlexLayoutParams(source.flexParams);
        }
    }

    /** Marks the widget as part of a segment row, of the kind that its type is. */
    public void setSegUIWidgetType() {
        // BoxWidget is tested first, so a widget that passes both tests is marked BOX.
        segUIWidgetType = this instanceof BoxWidget ? SegUIWidgetType.BOX : this instanceof ContainerWidget ? SegUIWidgetType.FLEX : SegUIWidgetType.WIDGET;
    }

    public SegUIWidgetType getSegUIWidgetType() {
        return segUIWidgetType;
    }

    /** The property that a scalar in row data sets; widgets that show one value name it. */
    public String getWidgetDefaultProperty() {
        return null;
    }

    public boolean isInputWidget() {
        return false;
    }

    /** Sets the listed properties back to the template's values. */
    public void resetWidget(LuaWidget template, HashSet properties) {
        // This resets both the properties that earlier row data set and the ones passed in. The
        // recorded set is not cleared here.
        HashSet all = new HashSet(segUIResetProps);
        all.addAll(properties);
        for (Object key : all) {
            if (key != null) {
                // A key the template doesn't have is set to null.
                Object value = template.getTable(key);
                // setTable here is the widget's own, so on a built view the reset value is applied
                // as well as stored.
                setTable(key, value == LuaNil.nil ? null : value);
            }
        }
    }

    /** In a segment row: the widget's events then carry the row's context (segUIRowWidget.getDataTable(segUIEventListener)). */
    public void setWidgetInSegUIEventListener(Object listener, ContainerWidget rowWidget) {
        segUIRowWidget = rowWidget;
        segUIEventListener = listener;
    }

    /** Records the properties that a segment row's data set on a widget, so its next bind resets them. */
    protected void updateResetPropsToSegmentWidgets(LuaWidget widget, LuaTable rowProps) {
        // The keys are recorded on the given widget, not on this one, so its next resetWidget sets
        // them back.
        widget.segUIResetProps.addAll(rowProps.map.keySet());
    }

    public void setWidgetInSegUIDataChageListener(Object listener, Object holder) {
        segUIDataChangeListener = listener;
        mSegUIWidgetDataChangeHolder = holder;
    }

    /** Stores a value that the view measured (WidgetStateSink). */
    @Override
    public void updateState(String key, Object value) {
        // super.setTable skips the subclasses' setTable, so the value is stored without being
        // applied back to the view that reported it.
        super.setTable(key, value);
    }

    /** A content description from the accessibility config: a11yLabel, a11yValue and a11yHint. */
    public static String accessibilityDescription(LuaTable config) {
        StringBuilder text = new StringBuilder();
        for (String key : new String[]{"a11yLabel", "a11yValue", "a11yHint"}) {
            Object part = StreamUtil.valueOfType(config.getTable(key), 2);
            // Parts that are empty or not strings are left out. With a label of "Save", no value
            // and a hint of "Button", the result is "Save Button".
            if (part != null && !((String) part).isEmpty()) {
                text.append(text.length() > 0 ? " " : "").append(part);
            }
        }
        return text.toString();
    }

    /** The content description, or the widget's text when the config gives none. */
    public String contentDescription(LuaTable config, String text) {
        // A null config, or one that gives no text, falls back to the widget's own text.
        String description = config == null ? "" : accessibilityDescription(config);
        return description.isEmpty() ? text : description;
    }

    public static int toVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden widget takes up no space in its parent.
        return visible ? View.VISIBLE : View.GONE;
    }

    /**
     * Margins {left, top, right, bottom} in percent of the parent's width (left, right) and
     * height (top, bottom), as pixels; of the screen when there is no parent view.
     */
    public static int[] convertMarginsToPixels(Object value, LuaWidget parent) {
        return percentOfParent(value, parent);
    }

    /** Padding, as convertMarginsToPixels does margins. */
    public static int[] convertPaddingToPixels(Object value, LuaWidget parent) {
        return percentOfParent(value, parent);
    }

    private static int[] percentOfParent(Object value, LuaWidget parent) {
        int[] pixels = new int[4];
        // A value that isn't a table gives four zeros.
        if (!(value instanceof LuaTable)) {
            return pixels;
        }
        View view = parent == null ? null : parent.widgetView;
        // A parent view that is missing or not yet laid out (0 wide or 0 high) falls back to the
        // screen's size.
        int width = view != null && view.getWidth() > 0 ? view.getWidth() : screen().getResources().getDisplayMetrics().widthPixels;
        int height = view != null && view.getHeight() > 0 ? view.getHeight() : screen().getResources().getDisplayMetrics().heightPixels;
        for (int i = 0; i < 4; i++) {
            // The table's entries 1 to 4 are left, top, right and bottom; a missing or non-number
            // entry counts as 0.
            Object number = StreamUtil.valueOfType(((LuaTable) value).getTable((double) (i + 1)), 1);
            double percent = number == null ? 0 : (Double) number;
            // Left and right (even i) use the width, top and bottom the height. On a 1080×1920
            // parent, {10, 5, 10, 5} gives {108, 96, 108, 96}.
            pixels[i] = (int) Math.round(percent * (i % 2 == 0 ? width : height) / 100.0);
        }
        return pixels;
    }

    /**
     * Adds a gesture recognizer: 1 tap, 2 swipe, 3 long press, 4 pan (a GestureDetector), 6 pinch
     * (a ScaleGestureDetector). The handler gets the widget and a table of the gesture. Returns
     * the recognizer's id.
     */
    public String addGestureRecognizer(int type, Object config, Object handler) {
        int id = ++gestureCount;
        // Type 6 goes to the pinch table, and every other type goes to the gesture table, each
        // keyed by type and then by id.
        if (type == 6) {
            PinchGestureHandler pinch = new PinchGestureHandler(this, type, handler);
            if (pinchHandlers.get(type) == null) {
                pinchHandlers.put(type, new SparseArray<PinchGestureHandler>());
            }
            pinchHandlers.get(type).put(id, pinch);
            // A detector is attached at once only when the widget is a GestureDetectorHost whose
            // view is built; otherwise the handler is only stored.
            if (this instanceof GestureDetectorHost && widgetState == KONY_WIDGET_RESTORE) {
                ((GestureDetectorHost) this).addScaleGestureDetector(pinch.detector, pinch.gestureType);
            }
        } else {
            GestureHandler gesture = new GestureHandler(this, type, config, handler);
            if (gestureHandlers.get(type) == null) {
                gestureHandlers.put(type, new SparseArray<GestureHandler>());
            }
            gestureHandlers.get(type).put(id, gesture);
            if (this instanceof GestureDetectorHost && widgetState == KONY_WIDGET_RESTORE) {
                ((GestureDetectorHost) this).addTouchGestureDetector(gesture.detector, gesture.gestureType);
            }
        }
        // The id is returned as a string, such as "1" for the widget's first recognizer.
        return String.valueOf(id);
    }

    public boolean hasDragEvents() {
        // Any one of the three touch keys counts, even when its value isn't a function.
        return super.getTable(onTouchStartKey) != LuaNil.nil || super.getTable(onTouchMoveKey) != LuaNil.nil
                || super.getTable(onTouchEndKey) != LuaNil.nil;
    }

    /** Sends onTouchStart, onTouchMove or onTouchEnd with the widget and the point in dp. */
    public void handleDragEvent(MotionEvent event) {
        String key;
        // Other actions, such as extra pointers going down, send nothing.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                key = onTouchStartKey;
                break;
            case MotionEvent.ACTION_MOVE:
                key = onTouchMoveKey;
                break;
            case MotionEvent.ACTION_UP:
            // A cancel also sends onTouchEnd, so the script always sees an end after a start.
            case MotionEvent.ACTION_CANCEL:
                key = onTouchEndKey;
                break;
            default:
                return;
        }
        // The scale factor comes from toPixels of 1000, which keeps three decimals: if
        // toPixels(1000) gives 2625, x = 262.5 is sent as 100.0.
        float density = Skin.toPixels(1000) / 1000f;
        postCallback(super.getTable(key), this, (double) (event.getX() / density), (double) (event.getY() / density));
    }

    /**
     * Sets the widget's animation: a definition (a table of steps, or AnimationFactory's steps), a
     * config and callbacks (animationStart, animationEnd). With startNow it starts, or waits for
     * the view.
     */
    public void setAnimation(Object definition, Object config, Object callbacks, boolean startNow) {
        // Only the previous animator is cancelled. Its callbacks are replaced below, so no end
        // callback for the old animation is expected here.
        if (animation != null && animation.getAnimator() != null) {
            animation.getAnimator().cancel();
        }
        animation = new AnimatedWidget(this, definition, config);
        animationCallbacks = callbacks;
        animationPending = false;
        // With startNow false, the animation is only stored; applyAnimationButDontStart can still
        // build it.
        if (startNow) {
            if (widgetState == KONY_WIDGET_RESTORE) {
                startAnimation();
            } else {
                // startPendingAnimation starts it once the view exists.
                animationPending = true;
            }
        }
    }

    private void startAnimation() {
        animation.start();
    }

    /** Builds the animator of the animation set last, without starting it. */
    public void applyAnimationButDontStart() {
        // With no animation set, this does nothing.
        if (animation != null) {
            animation.build();
        }
    }

    public AnimatorHolder getAnimationObject() {
        return animation;
    }

    /** The animation started: its animationStart callback runs. */
    public void onWidgetAnimationStart() {
        // Callbacks that aren't a table are ignored. The call is posted to the script thread, not
        // run at once.
        if (animationCallbacks instanceof LuaTable) {
            postCallback(((LuaTable) animationCallbacks).getTable("animationStart"), this);
        }
    }

    /** The animation ended: its animationEnd callback runs. */
    public void onWidgetAnimationEnd() {
        if (animationCallbacks instanceof LuaTable) {
            postCallback(((LuaTable) animationCallbacks).getTable("animationEnd"), this);
        }
    }
}
