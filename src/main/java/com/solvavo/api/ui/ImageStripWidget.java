/*
 * Connects a script image strip to an HImageStrip view. getWidget applies the stored properties in
 * a fixed order: first all the others, then buildLayout, then data, then the selected index,
 * because selection needs the items in place. Only after that does the state become
 * KONY_WIDGET_RESTORE. From then on, setTable and the item methods change the table at once and
 * reach the strip through the UI thread. Item edits always go to the data list first, so a strip
 * built later shows them. cleanup drops the strip and returns to KONY_WIDGET_BACKUP, and the next
 * getWidget builds a new one.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;

import app.image.SkinResolver;
import app.image.StreamUtil;

/**
 * The script widget of a horizontal image strip (HImageStrip), made from its property tables. The
 * table keeps the properties; getWidget builds the strip from them, and a property set later
 * reaches the strip on the UI thread. Each item of data is an image (an http(s) URL or an app
 * image's file name) or a table {image, accessibilityText}. Sizes are in dp. Events:
 * onSelection(widget, index) when an item is clicked, onEdgeReached(widget, atStart) when the
 * selection reaches an end that wraps.
 */
public final class ImageStripWidget extends LuaWidget implements StateListener, View.OnClickListener {
    public static final String DATA = "data";
    public static final String ON_SELECTION = "onSelection";
    public static final String ON_EDGE_REACHED = "onEdgeReached";

    /**
     * The strip is null until getWidget runs and null again after cleanup. Every use of it is
     * behind that state or a null check.
     */
    private HImageStrip strip;

    public ImageStripWidget(LuaTable basic, LuaTable layout, LuaTable platform) {
        mBasicConfig = basic;
        mLayoutConfig = layout;
        mPspConfig = platform;
        // The three tables are merged in order, so for a duplicate key platform beats layout and
        // layout beats basic. A null table is skipped.
        for (LuaTable table : new LuaTable[]{basic, layout, platform}) {
            if (table != null) {
                map.putAll(table.map);
            }
        }
    }

    @Override
    public String getType() {
        return "ImageStrip";
    }

    @Override
    public View getWidget() {
        if (strip == null) {
            strip = new HImageStrip(KonyMain.getActivityContext());
            strip.setClickListener(this);
            strip.setStateListener(this);
            strip.setActionListener(this);
            // The strip sets LinearLayout params on its container, whatever the parent: a box holds it.
            widgetView = new LinearLayout(strip.getContext());
            ((LinearLayout) widgetView).addView(strip.getContainer());
            // The loop walks a copy of the keys rather than the live map. Data and selectedIndex
            // are held back until the layout is built.
            for (Object key : new ArrayList(map.keySet())) {
                if (!DATA.equals(key) && !WidgetStates.SELECTED_INDEX.equals(key)) {
                    applyProperty(key, map.get(key));
                }
            }
            strip.buildLayout();
            applyProperty(DATA, super.getTable(DATA));
            applyProperty(WidgetStates.SELECTED_INDEX, super.getTable(WidgetStates.SELECTED_INDEX));
            // The state is set only now. Every applyProperty call made above therefore skipped the
            // reload at its end, and buildLayout has already taken those values.
            widgetState = KONY_WIDGET_RESTORE;
        }
        return widgetView;
    }

    @Override
    public void setTable(Object key, Object value) {
        // The value is stored even when the strip doesn't exist yet; getWidget applies it later.
        super.setTable(key, value);
        if (widgetState == KONY_WIDGET_RESTORE) {
            applyPropertyOnUiThread(key, value);
        }
    }

    /** Applies a property to the strip; one that items or arrows take when built reloads them. */
    @Override
    protected void applyProperty(Object key, Object value) {
        switch ((String) key) {
            case DATA:
                // Data rebuilds the strip from scratch. A value that isn't a table gives an empty
                // strip, not an error.
                strip.removeAll();
                for (Object item : value instanceof LuaTable ? ((LuaTable) value).list : new ArrayList()) {
                    strip.addItem(image(item), text(item));
                }
                strip.refresh();
                return;
            case WidgetStates.SELECTED_INDEX:
                // A value that isn't a number leaves the current selection as it is.
                if (StreamUtil.valueOfType(value, 1) != null) {
                    strip.selectItem(number(value));
                }
                return;
            case "dimOthers":
                strip.setDimOthers(flag(value));
                return;
            case "wrapAtStart":
                strip.setWrapAtStart(flag(value));
                return;
            case "wrapAtEnd":
                strip.setWrapAtEnd(flag(value));
                return;
            case ATTR_WIDGET_ISVISIBLE:
                // The strip is visible unless the value is exactly false, so nil or a non-boolean
                // shows it.
                strip.setVisibilityAll(toVisibility(!Boolean.FALSE.equals(StreamUtil.valueOfType(value, 0))));
                return;
            // The cases from here to the default end with break rather than return, so they fall
            // through to the reload below: they change how items or arrows are built.
            case ATTR_WIDGET_SKIN:
                strip.setUnselectedBackground(SkinResolver.resolve(value));
                break;
            case ATTR_WIDGET_FOCUS_SKIN:
                strip.setSelectedBackground(SkinResolver.resolve(value));
                break;
            case "itemWidth":
                strip.setItemWidth(number(value));
                break;
            case "itemHeight":
                strip.setItemHeight(number(value));
                break;
            case "spacing":
                strip.setSpacing(number(value));
                break;
            case "showArrows":
                strip.setNavEnabled(flag(value));
                break;
            case "leftArrowImage":
                strip.setLeftNormalImage((String) StreamUtil.valueOfType(value, 2));
                break;
            case "rightArrowImage":
                strip.setRightNormalImage((String) StreamUtil.valueOfType(value, 2));
                break;
            case "leftArrowPressedImage":
                strip.setLeftPressedImage((String) StreamUtil.valueOfType(value, 2));
                break;
            case "rightArrowPressedImage":
                strip.setRightPressedImage((String) StreamUtil.valueOfType(value, 2));
                break;
            case "loadingImage":
                strip.setLoadingImage((String) StreamUtil.valueOfType(value, 2));
                break;
            case "placeholderImage":
                strip.setPlaceholderUrl((String) StreamUtil.valueOfType(value, 2));
                break;
            case "effect":
                strip.setEffectType(number(value));
                break;
            case "rotationLimit":
                strip.setRotationLimit(number(value));
                break;
            case "scaleMode":
                strip.setScaleMode(number(value));
                break;
            case ATTR_WIDGET_HEXPAND:
                // Only true sets fill. False leaves an earlier fill in place.
                if (flag(value)) {
                    strip.setFillWidth(true);
                }
                break;
            case ATTR_WIDGET_VEXPAND:
                if (flag(value)) {
                    strip.setFillHeight(true);
                }
                break;
            default:
                super.applyProperty(key, value);
                return;
        }
        // On a built strip, a reload rebuilds items and arrows with the new value.
        if (widgetState == KONY_WIDGET_RESTORE) {
            strip.reload();
        }
    }

    /**
     * intValue truncates, so 2.7 gives 2 and -1.5 gives -1.
     */
    private static int number(Object value) {
        return ((Double) StreamUtil.getOrDefault(value, 1, 0.0)).intValue();
    }

    /**
     * Only Boolean true counts. nil, numbers and strings all give false.
     */
    private static boolean flag(Object value) {
        return Boolean.TRUE.equals(StreamUtil.valueOfType(value, 0));
    }

    /**
     * A table item gives its image field; any other item is read as the image itself.
     */
    private static String image(Object item) {
        return (String) StreamUtil.valueOfType(item instanceof LuaTable ? ((LuaTable) item).getTable("image") : item, 2);
    }

    /**
     * Only table items carry accessibility text; a plain image item gives null.
     */
    private static String text(Object item) {
        return item instanceof LuaTable ? (String) StreamUtil.valueOfType(((LuaTable) item).getTable("accessibilityText"), 2) : null;
    }

    /** The data list, made when there is none. */
    private LuaTable data() {
        // A missing or non-table data value is replaced with an empty table stored without
        // setTable, so nothing is applied to the strip here.
        if (!(super.getTable(DATA) instanceof LuaTable)) {
            super.setTable(DATA, new LuaTable());
        }
        return (LuaTable) super.getTable(DATA);
    }

    /** Changes the shown strip on the UI thread; before the strip is built, data holds the change. */
    private void onStrip(Runnable change) {
        // Before the strip is built, nothing is queued; the data list already holds the change for
        // getWidget.
        if (widgetState == KONY_WIDGET_RESTORE) {
            onMainThread(change);
        }
    }

    public void addItem(Object item) {
        // Appending is an insert at the current size: with three items, the new one goes in at
        // index 3.
        insertItem(item, data().size());
    }

    public void insertItem(final Object item, final int index) {
        // The list insert happens on the calling thread before the strip is told, so table and
        // strip agree once the runnable has run.
        data().list.add(index, item);
        onStrip(new Runnable() {
            @Override
            public void run() {
                strip.insertItem(image(item), index, text(item));
                strip.refresh();
            }
        });
    }

    public void removeAt(final int index) {
        // The item is removed from the list immediately, and the strip drops the same index later
        // on the UI thread.
        data().list.remove(index);
        onStrip(new Runnable() {
            @Override
            public void run() {
                strip.removeAt(index);
                strip.refresh();
            }
        });
    }

    public void setItemUrl(final String url, final int index) {
        // A table item keeps its accessibilityText and only its image field changes. A plain item
        // is replaced by the URL.
        Object item = data().list.get(index);
        if (item instanceof LuaTable) {
            ((LuaTable) item).setTable("image", url);
        } else {
            data().list.set(index, url);
        }
        onStrip(new Runnable() {
            @Override
            public void run() {
                strip.setItemUrl(url, index);
            }
        });
    }

    public void refresh() {
        onStrip(new Runnable() {
            @Override
            public void run() {
                strip.refresh();
            }
        });
    }

    public void reload() {
        onStrip(new Runnable() {
            @Override
            public void run() {
                strip.reload();
            }
        });
    }

    @Override
    public void onClick(View item) {
        // The index sent is the selectedIndex stored in the table when the click happens.
        postCallback(super.getTable(ON_SELECTION), this, super.getTable(WidgetStates.SELECTED_INDEX));
    }

    @Override
    public void onEdgeReached(boolean atStart) {
        // atStart tells the script which end of the strip was reached.
        postCallback(super.getTable(ON_EDGE_REACHED), this, atStart);
    }

    @Override
    public void setFocus() {
        if (strip != null) {
            strip.setFocus();
        }
    }

    @Override
    public void cleanup() {
        // The state goes back to KONY_WIDGET_BACKUP, so later setTable calls only store values
        // until getWidget builds a strip again.
        if (strip != null) {
            strip.cleanup();
        }
        strip = null;
        widgetState = KONY_WIDGET_BACKUP;
        super.cleanup();
    }
}
