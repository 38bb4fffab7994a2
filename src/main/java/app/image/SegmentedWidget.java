/*
 * Shows script-supplied rows, optionally grouped into sections with headers, as a scrolling
 * RecyclerView list that uses SegmentAdapter as its adapter. Until getWidget builds the view, the
 * data methods edit the raw table stored under the data key. getWidget then passes that table to
 * setData, which turns it into Section and ItemRecord objects in the sections vector that
 * SectionModel also reads. After that, every data method edits sections directly and reports the
 * changed position range to the adapter. setTable stores or routes each property and, in the
 * restore state, passes it to applyPropertyOnUiThread; applyProperty maps properties onto the
 * view.
 */
package app.image;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.ImageWidget;
import com.solvavo.api.ui.RefreshableImageWidget;
import com.solvavo.api.ui.sj;
import com.solvavo.api.ui.ColorUtils;
import com.solvavo.api.ui.SegUIWidgetType;
import com.solvavo.api.ui.SyncRunnable;
import com.solvavo.api.ui.WidgetEventListener;
import com.solvavo.api.ui.WidgetType;
import com.solvavo.vm.Function;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Implementation of SegmentedUI v2 on top of {@link RecyclerView}.
 */
public final class SegmentedWidget extends LuaWidget implements SegmentDataOperations {
    //Property constants
    private static String rowTemplateKey = "rowtemplate";
    private static String contextMenuKey = "contextmenu";
    private static String screenLevelWidgetKey = "screenlevelwidget";
    private static String dockSectionHeadersKey = "docksectionheaders";
    private static String focusedIndexKey = "focusedindex";
    private static String widgetDataMapKey = "widgetdatamap";
    private static String viewTypeKey = "viewtype";
    private static String selectedIndicesKey = "selectedindices";
    private static String selectedItemsKey = "selecteditems";
    private static String pageOnDotImageKey = "pageondotimage";
    private static String pageOffDotImageKey = "pageoffdotimage";
    private static String groupCellsKey = "groupcells";
    /**
     * Package-visible keys of the small position tables this class builds in getFirstVisibleRow,
     * getLastVisibleRow and the removed-row positionInfo, and reads back in collectHolders and
     * collectChildWidgets. The static block leaves these two unchanged, so scripts see the same
     * key names in both naming modes.
     */
    static String sectionIndexKey = "sectionIndex";
    static String rowIndexKey = "rowIndex";
    private static String selectionBehaviorKey = "selectionbehavior";
    private static String selectionBehaviorConfigKey = "selectionbehaviorconfig";
    private static String selectedStateImageKey = "selectedstateimage";
    private static String unselectedStateImageKey = "unselectedstateimage";
    private static String imageIdentifierKey = "imageidentifier";
    private static String contentOffsetKey = "contentOffset";
    private static String contentOffsetMeasuredKey = "contentOffsetMeasured";
    private static String selectedRowItemsKey = "selectedrowitems";
    private static String selectedIndexKey = "selectedindex";
    private static String selectedRowIndexKey = "selectedrowindex";
    private static String selectedRowIndicesKey = "selectedrowindices";

    // Scrolling events, pull to refresh and push to refresh
    public static String scrollingEventsKey = "scrollingevents";
    /**
     * The next four keys are looked up inside the table stored under scrollingEventsKey, not in
     * the widget's own table. readScrollEvents turns their presence into the hasBeginHandler,
     * hasEndHandler, hasPullHandler and hasPushHandler flags.
     */
    public static String onReachingBeginingKey = "onreachingbegining";
    public static String onReachingEndKey = "onreachingend";
    public static String onPullKey = "onpull";
    public static String onPushKey = "onpush";
    /**
     * Texts and skins of the pull and push refresh rows. applyProperty passes a nil value on as
     * null to clear the text or skin, while getWidget only passes values that are set.
     */
    private static String pullToRefreshI18NKey = "pulltorefreshi18nkey";
    private static String releaseToPullRefreshI18NKey = "releasetopullrefreshi18nkey";
    private static String pushToRefreshI18NKey = "pushtorefreshi18nkey";
    private static String releaseToPushRefreshI18NKey = "releasetopushrefreshi18nkey";
    private static String pullToRefreshSkinKey = "pulltorefreshskin";
    private static String pushToRefreshSkinKey = "pushtorefreshskin";

    /**
     * The static block does not rename this key, so both naming modes use this exact spelling.
     * measureRowHeight reads it on each row template as well as on the list, and in both places
     * only a numeric value of exactly 1 counts as autogrow.
     */
    private static String autogrowModeKey = "autogrowMode";
    /**
     * Keys of the table given to setAnimations; their values are stored in SectionModel as the
     * visible and invisible animations.
     */
    private static String visibleKey = "visible";
    private static String invisibleKey = "invisible";
    /**
     * Fallback key for the row list in the animateRows config, read only when contextKey is
     * absent.
     */
    private static String rowsKey = "rows";
    private static String widgetSkinKey = "widgetskin";
    private static String rowSkinKey = "rowskin";
    private static String rowFocusSkinKey = "rowfocusskin";
    private static String alternateRowSkinKey = "alternaterowskin";
    private static String sectionHeaderSkinKey = "sectionheaderskin";
    private static String sectionHeaderTemplateKey = "sectionheadertemplate";
    public static String onRowClickKey = "onrowclick";
    private static String pressedSkinKey = "pressedskin";
    private static String retainSelectionKey = "retainselection";
    /**
     * The base table holds the raw script data under this key only while no Section objects exist.
     * setData stores nil once rows are built, and from then on getTable rebuilds the data from the
     * model.
     */
    private static String dataKey = "data";
    private static String separatorRequiredKey = "separatorrequired";
    private static String separatorColorKey = "separatorcolor";
    private static String separatorThicknessKey = "separatorthickness";
    private static String needPageIndicatorKey = "needpageindicator";
    private static String onSwipeKey = "onswipe";

    //Constants related to segment animation
    private static String contextKey = "context";
    private static String widgetsKey = "widgets";
    private static String widgetIDKey = "widgetID";
    /**
     * setTable keeps a value for this key in rowDisplayCallback rather than in the base table, so
     * getTable does not return it.
     */
    private static String onRowDisplayKey = "onRowDisplay";

    //Scrolling events
    public static String onScrollStartKey = "onScrollStart";
    public static String onScrollingKey = "onScrolling";
    public static String onScrollTouchReleasedKey = "onScrollTouchReleased";
    public static String onScrollEndKey = "onScrollEnd";

    /**
     * enableReordering switches drag reordering through setDragEnabled, onDragCompleted is kept in
     * dragCompletedFunction only when it is a Function, and dynamicImageLoading becomes a flag on
     * the recycler view.
     */
    private static String enableReorderingKey = "enableReordering";
    private static String onDragCompletedKey = "onDragCompleted";
    private static String dynamicImageLoadingKey = "dynamicImageLoading";

    static {
        // These assignments run once, when the class loads and before either constructor reads a
        // key. When KonyMain.usesCamelCaseKeys() holds, every lookup and == comparison in this class therefore
        // uses the camelCase names, which is why the keys are not final.
        if (KonyMain.usesCamelCaseKeys()) {
            widgetSkinKey = "widgetSkin";
            rowSkinKey = "rowSkin";
            rowFocusSkinKey = "rowFocusSkin";
            alternateRowSkinKey = "alternateRowSkin";
            sectionHeaderSkinKey = "sectionHeaderSkin";
            rowTemplateKey = "rowTemplate";
            sectionHeaderTemplateKey = "sectionHeaderTemplate";
            onRowClickKey = "onRowClick";
            contextMenuKey = "contextMenu";
            screenLevelWidgetKey = "screenLevelWidget";
            dockSectionHeadersKey = "dockSectionHeaders";
            pressedSkinKey = "pressedSkin";
            retainSelectionKey = "retainSelection";
            separatorRequiredKey = "separatorRequired";
            separatorColorKey = "separatorColor";
            separatorThicknessKey = "separatorThickness";
            groupCellsKey = "groupCells";
            needPageIndicatorKey = "needPageIndicator";
            pageOnDotImageKey = "pageOnDotImage";
            pageOffDotImageKey = "pageOffDotImage";
            onSwipeKey = "onSwipe";
            selectionBehaviorKey = "selectionBehavior";
            selectionBehaviorConfigKey = "selectionBehaviorConfig";
            selectedStateImageKey = "selectedStateImage";
            unselectedStateImageKey = "unselectedStateImage";
            imageIdentifierKey = "imageIdentifier";
            selectedItemsKey = "selectedItems";
            selectedIndexKey = "selectedIndex";
            focusedIndexKey = "focusedIndex";
            widgetDataMapKey = "widgetDataMap";
            viewTypeKey = "viewType";
            selectedIndicesKey = "selectedIndices";
            selectedRowIndexKey = "selectedRowIndex";
            selectedRowIndicesKey = "selectedRowIndices";
            selectedRowItemsKey = "selectedRowItems";
            scrollingEventsKey = "scrollingEvents";
            onReachingBeginingKey = "onReachingBegining";
            onReachingEndKey = "onReachingEnd";
            onPullKey = "onPull";
            onPushKey = "onPush";
            pullToRefreshI18NKey = "pullToRefreshI18NKey";
            releaseToPullRefreshI18NKey = "releaseToPullRefreshI18NKey";
            pushToRefreshI18NKey = "pushToRefreshI18NKey";
            releaseToPushRefreshI18NKey = "releaseToPushRefreshI18NKey";
            pullToRefreshSkinKey = "pullToRefreshSkin";
            pushToRefreshSkinKey = "pushToRefreshSkin";
        }
    }

    /**
     * viewState is STATE_INIT from initModels until getWidget sets STATE_ACTIVE. The data methods
     * treat STATE_INIT together with an empty sections vector as the not-yet-built case and then
     * edit the stored data table instead of the model.
     */
    private static int STATE_INIT = 0;
    private static int STATE_ACTIVE = 1;
    //Constants definition
    protected static int CODE_FIRST = 1000;
    protected static int CODE_SECOND = 1001;
    protected static int NONE = 1002;

    /** Metainfo fields */
    private String imageIdentifier;
    /** Indicate if the change mode is add, remove or update; 0 - Add, 1 - Remove, 2 - Update */
    private int changeMode;
    /**
     * Row and header templates that differ from the shared ones, gathered by resolveTemplate and
     * insertSections. appendData and insertSectionsAt attach them through
     * StreamUtil.attachWidgets, and removeRowAt and removeSection drop the ones they detach.
     */
    private ArrayList templateWidgets;
    private int viewState;
    /**
     * Created on demand by attachSectionHeaders and cleared by detachSectionHeaders; it is set on
     * the recycler view only while section headers are docked.
     */
    private SectionHeaderCallback sectionHeaderCallback;
    protected int anchorOffset;

    // Sub-component fields
    SegmentRecyclerView recyclerView;
    /**
     * Shares the sections vector, so the positions and paths it computes follow every edit made to
     * sections here. It also holds the selection indices, the selected record, the row skins, the
     * autogrow flag and the header and footer rows.
     */
    SectionModel sectionModel;
    private ItemMoveListener itemMoveListener;
    /**
     * Rows shown before the first section: templates from addHeaderTemplates, plus the
     * pull-to-refresh row that addHeaderRowFromView puts at index 0. Data positions start after
     * this many rows.
     */
    Vector headerRows;
    /**
     * Rows shown after the last section. addFooterRowFromView appends the push-to-refresh row at
     * the end, which is where removeRefreshRows looks for it.
     */
    private Vector footerRows;
    SegmentAdapter adapter = null;
    /**
     * Either a LinearLayoutManager or, in autogrow mode, a SegmentLayoutManager. A new one is
     * installed whenever data or a template changes.
     */
    RecyclerView.LayoutManager mLayoutManager = null;
    /**
     * Its height serves both as the separator thickness and as the offset of every
     * scrollToPositionWithOffset call in this class, so with separators off every such scroll uses
     * an offset of 0.
     */
    DividerDecoration divider = null;
    private ItemTouchHelper itemTouchHelper = null;
    Object dragCompletedFunction = null;
    private boolean dockSectionHeaders = false;
    /** Flags for Scroll Events */
    boolean hasPullHandler = false;
    /**
     * These flags are set by readScrollEvents. With a pull handler, position 0 is taken to be the
     * refresh row, so getFirstVisibleRow skips it; with a push handler, getLastVisibleRow skips
     * the last position.
     */
    boolean hasPushHandler = false;
    boolean hasBeginHandler = false;
    boolean hasEndHandler = false;
    private Object selectedStateImage = null;
    private Object unselectedStateImage = null;
    // Store all the widget Ids
    private LinkedHashSet widgetIds = new LinkedHashSet();
    /**
     * Section objects in display order, shared with SectionModel. Each holds an optional header
     * record and a Vector of ItemSlot items whose record field is the row's ItemRecord.
     */
    Vector sections = new Vector(1);
    // Store all widgets that are used inside the segmentUI's row template
    private ArrayList widgetList = new ArrayList();
    private ContainerWidget sectionHeaderTemplate = null;
    private ContainerWidget rowTemplate = null;
    /**
     * Maps each SegUIWidgetType to the set of property names that rows have set on widgets of that
     * type. bindWidgets passes the set to resetWidget before it copies a row's values. initModels
     * creates it, and its being non-null is what turns recording on.
     */
    private Map propsByType = null;
    /**
     * Created by refreshAnimations and installed as the item animator; getWidget first sets the
     * animator to null, so rows change without animation until then.
     */
    AnimationHost animationHost = null;
    private Object rowDisplayCallback = null;
    InputMethodManager inputMethodManager = null;
    Function segmentCallback = new SegmentCallback(this);
    /**
     * Besides delivering scroll events, it is asked for vertical and horizontal bounce, which
     * decide whether the pull and push refresh rows are added and whether a SegmentLayoutManager
     * bounces.
     */
    private ScrollEventListener scrollListener = new ScrollEventListenerImpl(this);
    private DragEventHandler touchListener = null;
    private WidgetEventListener widgetEventListener;
    private DataChangeListener dataChangeListener;
    /**
     * Maps template widget ids to keys in each row's data table. addAll, setData, the live path of
     * setDataAt, addDataAt by flat index and insertSectionsAt throw a LuaError while it is unset
     * or empty.
     */
    private LuaTable widgetDataMap;
    /**
     * Read only by applyContainerHeight, where it allows MATCH_PARENT for a negative height
     * percent.
     */
    private boolean screenLevelWidget;

    /**
     * Constructor
     */
    public SegmentedWidget(LuaTable tableForWidget, long handle) {
        // The given table already holds every property, so this constructor reads only the keys
        // that configure fields and the model. The four-argument constructor instead copies the
        // keys it needs one by one.
        super(tableForWidget, WidgetType.segmentedUI());
        this.handle = handle;
        widgetEventListener = createWidgetEventListener();
        dataChangeListener = createDataChangeListener();
        // Initialize data models
        initModels();
        // The model exists from here on; the writes below into sectionModel, such as
        // retainSelection and selectionBehavior, depend on it.
        Object widgetDataMapObj = super.getTable(widgetDataMapKey);
        if (widgetDataMapObj != LuaNil.nil) {
            widgetDataMap = (LuaTable) widgetDataMapObj;
        }
        Object obj = super.getTable(rowTemplateKey);
        if(obj != LuaNil.nil){
            // A template may be given as a controller name, resolved through
            // ControllerRegistry.find, or as the container itself. Passing null as the old
            // template means nothing is detached.
            ContainerWidget controller = (ContainerWidget)(obj instanceof String? ControllerRegistry.find(obj) : obj);
            setRowTemplate(controller, null);
        }
        obj = super.getTable(sectionHeaderTemplateKey);
        if(obj != LuaNil.nil){
            ContainerWidget controller = (ContainerWidget)(obj instanceof String? ControllerRegistry.find(obj) : obj);
            setSectionHeaderTemplate(controller, null);
        }
        obj = super.getTable(screenLevelWidgetKey);
        if (obj != LuaNil.nil) {
            screenLevelWidget = (obj != LuaNil.nil) ? ((Boolean) obj).booleanValue() : false;
        }
        obj = super.getTable(retainSelectionKey);
        if (obj != LuaNil.nil) {
            sectionModel.retainSelection = (Boolean) obj;
        }
        obj = super.getTable(selectionBehaviorKey);
        if (obj != LuaNil.nil) {
            sectionModel.selectionBehavior = ((Double) obj).intValue();
        }
        obj = super.getTable(selectionBehaviorConfigKey);
        if (obj != LuaNil.nil) {
            setSelectionConfig((LuaTable) obj);
        }
        // A container height here only registers for height changes; the percent itself is read
        // again when getWidget builds the view.
        obj = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT);
        if (obj != LuaNil.nil) {
            bRegisterForHeightChange = true;
        }
    }

    /**
     * Constructor
     */
    public SegmentedWidget(LuaTable segProps, LuaTable layoutProps, LuaTable commonProps, long handle) {
        // The base table is sized by the combined key count of the three tables, with a null table
        // counting as zero keys.
        super(0, (segProps != null ? segProps.map.size() : 0) + (layoutProps != null ? layoutProps.map.size() : 0) + (commonProps != null ? commonProps.map.size() : 0), 1.0F, true);
        widgetEventListener = createWidgetEventListener();
        dataChangeListener = createDataChangeListener();
        this.handle = handle;
        initModels();
        super.setTable(ATTR_WIDGET_ID, segProps.getTable(ATTR_WIDGET_ID));
        super.init(segProps, layoutProps, commonProps);
        /** Manually copy any properties we need from segProps; */
        Object obj = segProps.getTable(widgetSkinKey);
        if (obj != LuaNil.nil) {
            super.setTable(widgetSkinKey, obj);
        }
        obj = segProps.getTable(rowSkinKey);
        if (obj != LuaNil.nil) {
            super.setTable(rowSkinKey, obj);
        }
        obj = segProps.getTable(rowFocusSkinKey);
        if (obj != LuaNil.nil) {
            super.setTable(rowFocusSkinKey, obj);
        }
        obj = segProps.getTable(alternateRowSkinKey);
        if (obj != LuaNil.nil) {
            super.setTable(alternateRowSkinKey, obj);
        }
        obj = segProps.getTable(sectionHeaderSkinKey);
        if (obj != LuaNil.nil) {
            super.setTable(sectionHeaderSkinKey, obj);
        }
        obj = segProps.getTable(widgetDataMapKey);
        if (obj != LuaNil.nil) {
            widgetDataMap = (LuaTable) obj;
        }
        obj = segProps.getTable(rowTemplateKey);
        if(obj != LuaNil.nil){
            ContainerWidget controller = (ContainerWidget) (obj instanceof String? ControllerRegistry.find(obj) : obj);
            setRowTemplate(controller, null);
        }
        obj = segProps.getTable(sectionHeaderTemplateKey);
        if(obj != LuaNil.nil){
            ContainerWidget controller = (ContainerWidget) (obj instanceof String? ControllerRegistry.find(obj) : obj);
            setSectionHeaderTemplate(controller, null);
        }
        obj = segProps.getTable(dataKey);
        if (obj != LuaNil.nil) {
            super.setTable(dataKey, obj);
        }
        obj = segProps.getTable(separatorRequiredKey);
        if (obj != LuaNil.nil) {
            super.setTable(separatorRequiredKey, obj);
        }
        obj = segProps.getTable(separatorThicknessKey);
        if (obj != LuaNil.nil) {
            super.setTable(separatorThicknessKey, obj);
        }
        obj = segProps.getTable(separatorColorKey);
        if (obj != LuaNil.nil) {
            super.setTable(separatorColorKey, obj);
        }
        obj = segProps.getTable(viewTypeKey);
        if (obj != LuaNil.nil) {
            super.setTable(viewTypeKey, obj);
        }
        obj = segProps.getTable(onRowClickKey);
        if (obj != LuaNil.nil) {
            super.setTable(onRowClickKey, obj);
        }
        // Reads the base table, so the value comes from what super.init stored rather than from
        // segProps directly.
        obj = super.getTable(screenLevelWidgetKey);
        if (obj != LuaNil.nil) {
            screenLevelWidget = (obj != LuaNil.nil) ? ((Boolean) obj).booleanValue() : false;
        }
        obj = segProps.getTable(ATTR_WIDGET_ISVISIBLE);
        if (obj != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, obj);
        }
        obj = segProps.getTable(groupCellsKey);
        if (obj != LuaNil.nil) {
            super.setTable(groupCellsKey, obj);
        }
        obj = segProps.getTable(retainSelectionKey);
        // retainSelection and selectionBehavior go straight into the model and are not stored as
        // table values; getTable answers both from the model.
        if (obj != LuaNil.nil) {
            sectionModel.retainSelection = (Boolean) obj;
        }
        obj = segProps.getTable(needPageIndicatorKey);
        if (obj != LuaNil.nil) {
            super.setTable(needPageIndicatorKey, obj);
        }
        obj = segProps.getTable(pageOnDotImageKey);
        if (obj != LuaNil.nil) {
            super.setTable(pageOnDotImageKey, obj);
        }
        obj = segProps.getTable(pageOffDotImageKey);
        if (obj != LuaNil.nil) {
            super.setTable(pageOffDotImageKey, obj);
        }
        obj = segProps.getTable(onSwipeKey);
        if (obj != LuaNil.nil) {
            super.setTable(onSwipeKey, obj);
        }
        obj = segProps.getTable(selectionBehaviorKey);
        if (obj != LuaNil.nil) {
            sectionModel.selectionBehavior = ((Double) obj).intValue();
        }
        obj = segProps.getTable(selectionBehaviorConfigKey);
        if (obj != LuaNil.nil) {
            setSelectionConfig((LuaTable) obj);
        }
        obj = segProps.getTable(selectedIndexKey);
        if (obj != LuaNil.nil) {
            super.setTable(selectedIndexKey, obj);
        }
        obj = segProps.getTable(selectedIndicesKey);
        if (obj != LuaNil.nil) {
            super.setTable(selectedIndicesKey, obj);
        }
        // Include autoGrow
        obj = segProps.getTable(autogrowModeKey);
        if (obj != LuaNil.nil) {
            super.setTable(autogrowModeKey, obj);
        }
        // Include scrolling events
        obj = segProps.getTable(scrollingEventsKey);
        if (obj != LuaNil.nil) {
            super.setTable(scrollingEventsKey, obj);
        }
        obj = segProps.getTable(pullToRefreshI18NKey);
        if (obj != LuaNil.nil) {
            super.setTable(pullToRefreshI18NKey, obj);
        }
        obj = segProps.getTable(releaseToPullRefreshI18NKey);
        if (obj != LuaNil.nil) {
            super.setTable(releaseToPullRefreshI18NKey, obj);
        }
        obj = segProps.getTable(pushToRefreshI18NKey);
        if (obj != LuaNil.nil) {
            super.setTable(pushToRefreshI18NKey, obj);
        }
        obj = segProps.getTable(releaseToPushRefreshI18NKey);
        if (obj != LuaNil.nil) {
            super.setTable(releaseToPushRefreshI18NKey, obj);
        }
        obj = segProps.getTable(pullToRefreshSkinKey);
        if (obj != LuaNil.nil) {
            super.setTable(pullToRefreshSkinKey, obj);
        }
        obj = segProps.getTable(pushToRefreshSkinKey);
        if (obj != LuaNil.nil) {
            super.setTable(pushToRefreshSkinKey, obj);
        }
        //added to support scroll events
        obj = segProps.getTable(onScrollStartKey);
        if (obj != LuaNil.nil) {
            super.setTable(onScrollStartKey, obj);
        }
        obj = segProps.getTable(onScrollingKey);
        if (obj != LuaNil.nil) {
            super.setTable(onScrollingKey, obj);
        }
        obj = segProps.getTable(onScrollTouchReleasedKey);
        if (obj != LuaNil.nil) {
            super.setTable(onScrollTouchReleasedKey, obj);
        }
        obj = segProps.getTable(onScrollEndKey);
        if (obj != LuaNil.nil) {
            super.setTable(onScrollEndKey, obj);
        }
        //handle for reordering
        obj = segProps.getTable(enableReorderingKey);
        if (obj != LuaNil.nil) {
            super.setTable(enableReorderingKey, obj);
        }
        obj = segProps.getTable(onDragCompletedKey);
        if (obj != LuaNil.nil) {
            super.setTable(onDragCompletedKey, obj);
        }
        obj = segProps.getTable(dynamicImageLoadingKey);
        if (obj != LuaNil.nil) {
            super.setTable(dynamicImageLoadingKey, obj);
        }
        obj = segProps.getTable(contentOffsetKey);
        if (obj != LuaNil.nil) {
            super.setTable(contentOffsetKey, obj);
        }
        // Only these layout keys are copied from layoutProps. A container height also sets containerHeightPercent and
        // registers for height changes.
        if (layoutProps != null) {
            obj = layoutProps.getTable(ATTR_WIDGET_PADDING);
            if (obj != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING, obj);
            }
            obj = layoutProps.getTable(ATTR_WIDGET_MARGIN);
            if (obj != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN, obj);
            }
            obj = layoutProps.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL);
            if (obj != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, obj);
            }
            obj = layoutProps.getTable(ATTR_WIDGET_PADDING_IN_PIXEL);
            if (obj != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, obj);
            }
            obj = layoutProps.getTable(ATTR_WIDGET_CONTAINER_HEIGHT);
            if (obj != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_CONTAINER_HEIGHT, obj);
                // A numeric container height also becomes containerHeightPercent; either way the
                // widget registers for height changes.
                obj = StreamUtil.valueOfType(obj, 1);
                if (obj != null) {
                    this.containerHeightPercent = ((Double) obj).floatValue();
                }
                this.bRegisterForHeightChange = true;
            }
            obj = layoutProps.getTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE);
            if (obj != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE, obj);
            }
        }
        if (commonProps != null) {
            obj = commonProps.getTable(contextMenuKey);
            if (obj != LuaNil.nil) {
                super.setTable(contextMenuKey, obj);
            }
            obj = commonProps.getTable(pressedSkinKey);
            if (obj != LuaNil.nil) {
                super.setTable(pressedSkinKey, obj);
            }
            obj = commonProps.getTable(dockSectionHeadersKey);
            if (obj != LuaNil.nil) {
                super.setTable(dockSectionHeadersKey, obj);
            }
        }
    }

    /**
     * Builds the model over the shared sections vector. A non-null propsByType enables recording
     * in bindTemplateProps and recordProperty, and viewState starts at STATE_INIT so the data
     * methods edit the stored table until getWidget runs.
     */
    private void initModels(){
        sectionModel = new SectionModel(sections);
        propsByType = new HashMap();
        viewState = STATE_INIT;
    }

    /** Drops the pull and push refresh rows before the scrolling events are re-read */
    private void removeRefreshRows() {
        // Relies on the old flags, so it must run before readScrollEvents replaces them: the pull
        // row sits at index 0 of headerRows and the push row is the last footer row, matching
        // where addHeaderRowFromView and addFooterRowFromView put them.
        if (hasPullHandler && headerRows != null && headerRows.size() > 0) {
            headerRows.remove(0);
        }
        if (hasPushHandler && footerRows != null && footerRows.size() > 0) {
            footerRows.remove(footerRows.size() - 1);
        }
    }

    /**
     * Enables the custom layout manager when autogrow mode is set
     */
    private void applyAutogrow() {
        // Only a numeric mode of exactly 1 installs SegmentLayoutManager; any other value leaves
        // the current manager as it is.
        Object obj = super.getTable(autogrowModeKey);
        if (obj != LuaNil.nil) {
            obj = StreamUtil.valueOfType(obj, 1);
            if (obj != null && 1 == ((Double) obj).intValue()) {
                setCustomLayout(true);
            }
        }
    }

    /**
     * Turning the custom layout off keeps the current manager and only clears autogrow on the
     * list and the model. The next data or template change then installs a LinearLayoutManager.
     */
    private void setCustomLayout(boolean layout) {
        if (layout) {
            this.mLayoutManager = new SegmentLayoutManager(this.recyclerView);
            if (this.scrollListener != null && this.scrollListener.isVerticalBounce()) {
                ((SegmentLayoutManager) this.mLayoutManager).setVerticalBounce(true);
            }
            this.recyclerView.setLayoutManager(this.mLayoutManager);
        }
        this.recyclerView.setAutoGrow(layout);
        this.sectionModel.autoGrow = layout;
    }

    /** Handle scroll events @param eventsTable */
    private void readScrollEvents(LuaTable eventsTable) {
        // Each flag is rewritten from the new table, so a key missing from it turns that handler
        // off rather than keeping an older setting.
        if(eventsTable.getTable(onReachingBeginingKey) != LuaNil.nil)
            hasBeginHandler = true;
        else
            hasBeginHandler = false;
        if(eventsTable.getTable(onReachingEndKey) != LuaNil.nil)
            hasEndHandler = true;
        else
            hasEndHandler = false;
        if(eventsTable.getTable(onPullKey) != LuaNil.nil)
            hasPullHandler = true;
        else
            hasPullHandler = false;
        if(eventsTable.getTable(onPushKey) != LuaNil.nil)
            hasPushHandler = true;
        else
            hasPushHandler = false;
    }

    private void applySelectedIndex(Object obj, Object property) {
        // A nil value clears the selection. In the restore state, a selected row that still maps
        // to a position is scrolled into view by RestoreScrollRunnable, posted to run after
        // pending work.
        LuaTable index = obj != LuaNil.nil ? (LuaTable) obj : null;
        setSelectedRowPosition(index, property);
        if (widgetState == KONY_WIDGET_RESTORE) {
            int position = sectionModel.flatIndex(sectionModel.selectedSection, sectionModel.selectedRow);
            /** Wait for any pending events to be serviced before we can scroll an LLM */
            if (position != -1) {
                this.recyclerView.post(new RestoreScrollRunnable(this, position));
            }
        }
    }

    // Enable or disable drag-n-drop reordering.
    private void setDragEnabled(boolean enable) {
        // Enabling creates the move listener first because SwipeMoveCallback wraps it. Both
        // branches skip objects that already exist or are already gone, so repeated calls keep at
        // most one helper attached.
        if(enable == false) {
            if (this.itemMoveListener != null) {
                this.recyclerView.setItemMoveListener(null);
                this.itemMoveListener = null;
            }
            if(this.itemTouchHelper != null) {
                itemTouchHelper.attachToRecyclerView(null);
                itemTouchHelper = null;
            }
        } else {
            if(this.itemMoveListener == null) {
                this.itemMoveListener = new ItemMoveListenerImpl(this);
                this.recyclerView.setItemMoveListener(this.itemMoveListener);
            }
            if(itemTouchHelper == null) {
                itemTouchHelper = new ItemTouchHelper(new SwipeMoveCallback(this.itemMoveListener));
                itemTouchHelper.attachToRecyclerView(this.recyclerView);
            }
        }
    }

    /***
     * setTable for SegmentUI
     */
    @Override
    public final void setTable(Object property, Object value) {
        // Interned so the == tests below match: every key value is a string literal, and Java
        // interns literals.
        property = ((String) property).intern();
        if (property == dataKey) {
            // The data change runs through SetDataRunnable on the UI thread, and the caller blocks
            // in waitUntilDone until it has finished.
            SyncRunnable evt = new SyncRunnable(new SetDataRunnable(this, value));
            KonyMain.postOnUiThread(evt);
            evt.waitUntilDone();
        } else if (property == selectedRowIndexKey) {
            applySelectedIndex(value, selectedRowIndexKey);
        } else if(property == selectedRowIndicesKey) {
            setSelectedIndices(value != LuaNil.nil ? (LuaTable)value : null, selectedRowIndicesKey);
        } else if(property == widgetDataMapKey){
            if (value != null && value != LuaNil.nil) {
                this.widgetDataMap = (LuaTable) value;
            } else {
                this.widgetDataMap = null;
            }
        } else if (property == rowTemplateKey) {
            // A nil template is ignored: the current one stays and nothing is forwarded to
            // applyPropertyOnUiThread either.
            if (value == null || value == LuaNil.nil) {
                return;
            }

            ContainerWidget controller = (ContainerWidget) (value instanceof String? ControllerRegistry.find(value) : value);
            //Collect the new widgets in the template
            widgetIds.clear();
            // Ids are rebuilt from scratch. Header widgets other than the shared header template,
            // and rows with their own templates, contribute their ids inside this loop; the new
            // shared templates are added after the swap.
            int widgetCount = sections != null ? sections.size() : 0;
            for (int i = 0; i < widgetCount; i++) {
                Section section = (Section)sections.get(i);
                ItemRecord rec = section.header;
                if (rec != null && rec.widget != null && rec.widget != this.sectionHeaderTemplate) {
                    collectWidgetIds(rec.widget);
                }
                Vector nodes = section.items;
                int nodeCount = nodes.size();
                for (int j = 0; j < nodeCount; j++) {
                    ItemRecord node = ((ItemSlot) nodes.get(j)).record;
                    // Rows that used the old shared template move to the new controller;
                    // registerWidget then gives each row the list slot of its current widget.
                    if(node.widget == this.rowTemplate){
                        node.widget = controller;
                    }else if(node.widget != null){
                        collectWidgetIds(node.widget);
                    }
                    node.widgetIndex = this.registerWidget(node.widget, node);
                }
                for (int j = 0; j < nodeCount; j++) {
                    nodes.get(j);
                }
            }
            // Passing the old template makes setRowTemplate detach it before the new one is
            // attached.
            this.setRowTemplate(controller, this.rowTemplate);
            collectWidgetIds(this.rowTemplate);
            if(this.sectionHeaderTemplate != null){
                collectWidgetIds(sectionHeaderTemplate);
            }
            // Clears every row's selected flag after the swap.
            this.notifyDataChanged(1);
        } else if (property == sectionHeaderTemplateKey) {
            if (value == null || value == LuaNil.nil) {
                return;
            }

            ContainerWidget controller = (ContainerWidget)(value instanceof String? ControllerRegistry.find(value) : value);
            //Collect the new widgets in the template
            widgetIds.clear();
            int sectionCount = sections != null ? sections.size() : 0;
            for (int i = 0; i < sectionCount; i++) {
                Section section = (Section)sections.get(i);
                ItemRecord rec = section.header;
                if (rec != null && rec.widget != null) {
                    // Only headers that use the old shared header template switch to the new one.
                    // Unlike a row template change, selection flags are left as they are.
                    if(rec.widget == this.sectionHeaderTemplate){
                        rec.widget = controller;
                    }else if(rec.widget != null){
                        collectWidgetIds(rec.widget);
                    }
                }
                Vector nodes = section.items;
                int nodeCount = nodes.size();
                for (int j = 0; j < nodeCount; j++) {
                    ItemRecord node = ((ItemSlot) nodes.get(j)).record;
                    if(node.widget != null && node.widget != this.rowTemplate){
                        collectWidgetIds(node.widget);
                    }
                }
            }
            this.setSectionHeaderTemplate(controller, this.sectionHeaderTemplate);
            collectWidgetIds(sectionHeaderTemplate);
            collectWidgetIds(this.rowTemplate);
        } else if (property == retainSelectionKey) {
            sectionModel.retainSelection = value != null && value != LuaNil.nil ? ((Boolean) value).booleanValue() : false;
        } else if (property == focusedIndexKey) {
            applySelectedIndex(value, focusedIndexKey);
        } else if (property == selectedIndexKey) {
            setSelectedIndex(value != LuaNil.nil ? (LuaTable)value : null, selectedIndexKey);
        } else if (property == selectedIndicesKey) {
            //Call setSelectedIndex only if selection config is single
            if(sectionModel.selectionBehavior == 0 || sectionModel.selectionBehavior == 1) {
                setSelectedIndex(value != LuaNil.nil ? (LuaTable) value : null, selectedIndicesKey);
            } else {
                setSelectedIndices(value != LuaNil.nil ? (LuaTable) value : null, selectedIndicesKey);
            }
        } else if (property == onRowDisplayKey) {
            // The callback is kept in a field, not the base table; refreshAnimations then makes
            // sure an AnimationHost exists and hands it the callback.
            this.rowDisplayCallback = value != null && value != LuaNil.nil ? value : null;
            this.refreshAnimations(null, null);
        } else {
            // Separator color and thickness are stored only while separatorRequired is true.
            // Otherwise the method returns before storing and before the restore-state forwarding
            // at the end.
            if ((property != separatorColorKey) && (property != separatorThicknessKey)) {
                if (property == selectionBehaviorKey) {
                    if (value != null && value != LuaNil.nil) {
                        int selBehavior = ((Double) value).intValue();
                        // Selected flags are cleared before the new behavior is stored, so flags
                        // set under the old behavior do not carry over. An unchanged behavior does
                        // nothing here.
                        if (this.sectionModel.selectionBehavior != selBehavior) {
                            this.notifyDataChanged(1);
                            this.sectionModel.selectionBehavior = selBehavior;
                        }
                    }
                } else if (property == selectionBehaviorConfigKey && value != null && value != LuaNil.nil) {
                    // A new selection config also clears every selected flag before its state
                    // images are read.
                    this.notifyDataChanged(1);
                    this.setSelectionConfig((LuaTable) value);
                }
            } else {
                Object required = super.getTable(separatorRequiredKey);
                if (required == LuaNil.nil || ((Boolean)required) == false) {
                    //no point setting separator properties
                    return;
                }
            }
            // Everything not handled above, including the raw selectionBehavior and
            // selectionBehaviorConfig values, is stored in the base table.
            super.setTable(property, value);
        }
        // Runs for every property that did not return early, data included, so the view sees the
        // change once it exists.
        if (widgetState == KONY_WIDGET_RESTORE) {
            applyPropertyOnUiThread(property, value);
        }
    }

    /***
     * Handle any property changes to take any appropriate actions if the widget is already created;
     * @param property
     * @param value
     */
    @Override
    protected final void applyProperty(Object property, Object value) {
        // Without a view there is nothing to update; getWidget reads the stored values when it
        // builds the view.
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        // Changing data or templates installs a new layout manager. SegmentLayoutManager is used
        // in autoGrow mode and inherits the vertical bounce setting. The rest of the
        // class casts mLayoutManager to LinearLayoutManager, so any manager installed here has to
        // be one.
        if (property == dataKey) {
            if (sectionModel.autoGrow) {
                this.mLayoutManager = new SegmentLayoutManager(this.recyclerView);
                if (this.scrollListener != null && this.scrollListener.isVerticalBounce()) {
                    ((SegmentLayoutManager) this.mLayoutManager).setVerticalBounce(true);
                }
            } else {
                this.mLayoutManager = new LinearLayoutManager(KonyMain.getActivityContext());
                this.mLayoutManager.setAutoMeasureEnabled(false);
            }
            this.recyclerView.setLayoutManager(this.mLayoutManager);
        } else if (property == rowTemplateKey || property == sectionHeaderTemplateKey) {
            if (sectionModel.autoGrow) {
                this.mLayoutManager = new SegmentLayoutManager(this.recyclerView);
                if (this.scrollListener != null && this.scrollListener.isVerticalBounce()) {
                    ((SegmentLayoutManager) this.mLayoutManager).setVerticalBounce(true);
                }
            } else {
                this.mLayoutManager = new LinearLayoutManager(KonyMain.getActivityContext());
                this.mLayoutManager.setAutoMeasureEnabled(false);
            }
            this.recyclerView.setLayoutManager(this.mLayoutManager);
        } else if (property == focusedIndexKey || property == selectedIndicesKey || property == selectedIndexKey) {
            // nothing to update on the view
        } else if (property == selectedRowIndexKey || property == selectedRowIndicesKey) {
            // RecyclerView throws IllegalStateException when it is notified during layout or
            // scrolling; such a call is dropped here.
            try {
                // Multi-selection (selectionBehavior other than 0 or 1) just redraws every row.
                if(sectionModel.selectionBehavior != 0 && sectionModel.selectionBehavior != 1){
                    refreshAdapter();
                    return;
                }
                int position = sectionModel.flatIndex(sectionModel.selectedSection, sectionModel.selectedRow);
                // No current selection: under behavior 1 the row highlighted before is redrawn and
                // then forgotten.
                if (position == -1) {
                    if (sectionModel.selectionBehavior == 1) {
                        if (sectionModel.selectedItem != null) {
                            this.refreshSelectedItem();
                            sectionModel.selectedItem = null;
                        }
                    }
                    return;
                }

                // value comes in the nested form {{section, {row}}} or the flat form {section,
                // row}; {{1, {4}}} and {1, 4} name the same section and row. The change is applied
                // only when that row is the one setTable accepted.
                if (value != LuaNil.nil) {
                    Vector cupdateCells = ((LuaTable) value).list;
                    if (((LuaTable) value).list.size() == 0) {
                        //do nothing if zero items are set for selection
                        return;
                    }
                    //Retrieve the positions of the selected items
                    if (!cupdateCells.isEmpty()) {
                        int cupdateSection;
                        Double rowValue;
                        Object selectedObj = cupdateCells.get(0);
                        if (selectedObj instanceof LuaTable) {
                            Vector index = ((LuaTable)selectedObj).list;
                            cupdateSection = StreamUtil.toIndex(((Double) index.get(0)).intValue(), 0);
                            selectedObj = index.get(1);
                            if(!(selectedObj instanceof LuaTable)) {
                                return;
                            }
                            rowValue = (Double) ((LuaTable) selectedObj).list.get(0);
                        } else {
                            cupdateSection = StreamUtil.toIndex(((Double) cupdateCells.get(0)).intValue(), 0);
                            rowValue = (Double) cupdateCells.get(1);
                        }
                        int cupdateRow = StreamUtil.toIndex(rowValue.intValue(), 0);
                        // only a selection that was accepted by setTable is applied
                        if (cupdateSection != sectionModel.selectedSection || cupdateRow != sectionModel.selectedRow) {
                            return;
                        }
                    }
                }
                //If the previously selected item is changed, then refresh the previously selected one
                if(sectionModel.selectionBehavior == 1 && sectionModel.indexOf(sectionModel.selectedItem) != position){
                    // Under behavior 1, when the highlighted record is not the one at the new
                    // position, the old row is redrawn and selectedItem moves to the new record.
                    refreshSelectedItem();
                    sectionModel.selectedItem = sectionModel.getItem(sectionModel.flatIndex(sectionModel.selectedSection, sectionModel.selectedRow));
                }
                //refresh the currently selected item
                if (position != -1) {
                    // The newly selected row is redrawn; a nil value stops after that without
                    // scrolling to it.
                    adapter.notifyRowChanged(sectionModel.selectedSection, sectionModel.selectedRow, 1);
                }
                //Scroll to the selected item
                if (value != LuaNil.nil) {
                    ((LinearLayoutManager) mLayoutManager).scrollToPositionWithOffset(position, divider.getDividerHeight());
                }
            } catch (IllegalStateException e) {
            }
        } else if (property == widgetSkinKey) {
            if (value == null || value == LuaNil.nil) {
                recyclerView.setSkin(null);
                return;
            }
            com.solvavo.api.ui.Skin skinWidget = SkinResolver.resolve(value);
            if (skinWidget == null) {
                recyclerView.setSkin(null);
                return;
            }
            recyclerView.setSkin(skinWidget);
        } else if (property == rowSkinKey) {
            // A nil or unresolved row skin clears it. rowSkin resets only the row skin cache,
            // while the focus and pressed skins reset both the row and alternate caches.
            com.solvavo.api.ui.Skin rowSkinWidget = null;
            if (value != null && value != LuaNil.nil) {
                rowSkinWidget = SkinResolver.resolve(value);
            }
            sectionModel.rowSkin = rowSkinWidget;
            if (adapter != null) {
                adapter.resetRowSkins();
            }
            refreshAdapter();
        } else if (property == rowFocusSkinKey) {
            com.solvavo.api.ui.Skin rowFocusSkinWidget = null;
            if (value != null && value != LuaNil.nil) {
                rowFocusSkinWidget = SkinResolver.resolve(value);
            }
            sectionModel.rowFocusSkin = rowFocusSkinWidget;
            if (adapter != null) {
                adapter.resetRowSkins();
                adapter.resetAlternateRowSkins();
            }
            refreshAdapter();
        } else if (property == alternateRowSkinKey) {
            com.solvavo.api.ui.Skin altRowSkinWidget = null;
            if (value != null && value != LuaNil.nil) {
                altRowSkinWidget = SkinResolver.resolve(value);
            }
            sectionModel.alternateRowSkin = altRowSkinWidget;
            if (adapter != null) {
                adapter.resetAlternateRowSkins();
            }
            refreshAdapter();
        } else if (property == pressedSkinKey) {
            com.solvavo.api.ui.Skin pressedSkinWidget = null;
            if (value != null && value != LuaNil.nil) {
                pressedSkinWidget = SkinResolver.resolve(value);
            }
            sectionModel.pressedSkin = pressedSkinWidget;
            if (adapter != null) {
                adapter.resetRowSkins();
                adapter.resetAlternateRowSkins();
            }
            refreshAdapter();
        } else if (property == sectionHeaderSkinKey) {
            if (value != null && value != LuaNil.nil) {
                com.solvavo.api.ui.Skin headerSkin = SkinResolver.resolve(value);
                if (headerSkin != null) {
                    sectionModel.sectionHeaderSkin = headerSkin;
                } else {
                    sectionModel.sectionHeaderSkin = null;
                }
            } else {
                sectionModel.sectionHeaderSkin = null;
            }
            refreshAdapter();
        } else if (property == ATTR_WIDGET_ISVISIBLE && value != LuaNil.nil) {
            boolean isVisible = ((Boolean) value).booleanValue();
            this.recyclerView.applyVisibility(toVisibility(isVisible));
        } else if (property == separatorThicknessKey) {
            if (this.divider != null) {
                // A nil thickness falls back to 1 before it is passed to toPixels.
                this.divider.setDividerHeight(value != LuaNil.nil
                        ? com.solvavo.api.ui.Skin.toPixels(((Double) value).intValue())
                        : com.solvavo.api.ui.Skin.toPixels(1));
            }
            refreshAdapter();
        } else if (property == separatorColorKey) {
            // A nil color falls back to the fixed default in parseSeparatorColor.
            String colorString = (String) (value != LuaNil.nil ? value : null);
            int color = parseSeparatorColor(colorString);
            if (this.divider != null) {
                this.divider.setDividerColor(color);
            }
            refreshAdapter();
        } else if (property == retainSelectionKey && value != LuaNil.nil) {
            refreshAdapter();
        } else if (property == selectionBehaviorKey) {
            // setTable has already stored the new behavior in selectionBehavior before this value is stored,
            // so the comparison is with defaultSelectionBehavior.
            if (value != null && value != LuaNil.nil && sectionModel.selectionBehavior != sectionModel.defaultSelectionBehavior) {
                refreshAdapter();
            }
        } else if (property == selectionBehaviorConfigKey) {
            if (value != null && value != LuaNil.nil) {
                // Mode 0 copies the new selected and unselected image names into every row's
                // MetaInfo before all rows are redrawn.
                this.notifyDataChanged(0);
                this.refreshAdapter();
            }
        } else if (property == ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE) {
            // A non-numeric reference leaves the current one in place.
            Object val = StreamUtil.valueOfType(value, 1);
            if (val != null && val != LuaNil.nil) {
                this.containerHeightReference = ((Double)val).intValue();
                this.applyContainerHeight();
            }
        } else if (property == widgetDataMapKey || property == rowTemplateKey || property == sectionHeaderTemplateKey) {
            //just refresh all the rows
            refreshAdapter();
        } else if (property == ATTR_WIDGET_CONTAINER_HEIGHT) {
            Object val = StreamUtil.valueOfType(value, 1);
            if (val != null && val != LuaNil.nil) {
                this.containerHeightPercent = ((Double)val).floatValue();
                this.applyContainerHeight();
            }
        } else if (property == scrollingEventsKey) {
            if (value != null && value != LuaNil.nil) {
                int firstVisibleIndex = ((LinearLayoutManager)mLayoutManager).findFirstVisibleItemPosition();
                // The pull to refresh row shifts the positions, so keep the old state to restore the scroll position
                boolean pushToRefreshEnabledOld = this.hasPullHandler;

                /** remove any refresh rows now */
                this.removeRefreshRows();
                // Flags are read only after the old refresh rows are removed. A listener is
                // installed when any handler exists and is not removed here when none do.
                this.readScrollEvents((LuaTable) value);
                if (this.hasBeginHandler || this.hasEndHandler || this.hasPullHandler || this.hasPushHandler) {
                    recyclerView.setScrollEventListener(scrollListener);
                }

                // Vertical bounce adds the pull row at the top and horizontal bounce adds the push
                // row at the bottom, whichever handlers exist.
                if (this.scrollListener != null && this.scrollListener.isVerticalBounce()) {
                    addHeaderRowFromView();
                }

                if (this.scrollListener != null && this.scrollListener.isHorizontalBounce()) {
                    addFooterRowFromView();
                }

                boolean pushToRefreshEnabledNew = this.hasPullHandler;
                // Example: with a pull row, first visible position 5 shows data row 4. Removing
                // the pull row moves that row to position 4, so the index drops by one; adding a
                // pull row raises it by one.
                if (pushToRefreshEnabledOld && !pushToRefreshEnabledNew) {
                    firstVisibleIndex--;
                } else if (!pushToRefreshEnabledOld && pushToRefreshEnabledNew) {
                    firstVisibleIndex++;
                }
                ((LinearLayoutManager)this.mLayoutManager).scrollToPositionWithOffset(firstVisibleIndex, divider.getDividerHeight());
            }
        } else if (property == pullToRefreshI18NKey) {
            if (value != null && value != LuaNil.nil) {
                String pullText = (String) value;
                this.recyclerView.setPullToRefreshText(pullText);
            } else {
                this.recyclerView.setPullToRefreshText(null);
            }
        } else if (property == releaseToPullRefreshI18NKey) {
            if (value != null && value != LuaNil.nil) {
                String pullText = (String) value;
                this.recyclerView.setReleaseToPullRefreshText(pullText);
            } else {
                this.recyclerView.setReleaseToPullRefreshText(null);
            }
        } else if (property == pushToRefreshI18NKey) {
            if (value != null && value != LuaNil.nil) {
                String pullText = (String) value;
                this.recyclerView.setPushToRefreshText(pullText);
            } else {
                this.recyclerView.setPushToRefreshText(null);
            }
        } else if (property == releaseToPushRefreshI18NKey) {
            if (value != null && value != LuaNil.nil) {
                String pullText = (String) value;
                this.recyclerView.setReleaseToPushRefreshText(pullText);
            } else {
                this.recyclerView.setReleaseToPushRefreshText(null);
            }
        } else if (property == pullToRefreshSkinKey) {
            if (value != null && value != LuaNil.nil) {
                com.solvavo.api.ui.Skin pullSkin = SkinResolver.resolve(value);
                this.recyclerView.setPullToRefreshSkin(pullSkin != null ? pullSkin : null);
            } else {
                this.recyclerView.setPullToRefreshSkin(null);
            }
        } else if (property == pushToRefreshSkinKey) {
            if (value != null && value != LuaNil.nil) {
                com.solvavo.api.ui.Skin pushSkin = SkinResolver.resolve(value);
                this.recyclerView.setPushToRefreshSkin(pushSkin != null ? pushSkin : null);
            } else {
                this.recyclerView.setPushToRefreshSkin(null);
            }
        } else if (property == dockSectionHeadersKey) {
            if (value != null && value != LuaNil.nil) {
                // Turning docking on first tells the recycler view how many header rows precede
                // the data, then attaches the callback. Turning it off, or a nil value, removes
                // the docked header.
                boolean dockHeaders = (Boolean) value;
                this.dockSectionHeaders = dockHeaders;
                if (dockHeaders == false) {
                    this.detachSectionHeaders();
                } else {
                    //Ensure that the recyclerview is aware of header rows before the sticky headers are drawn
                    if (this.headerRows != null && this.headerRows.size() > 0) {
                        this.recyclerView.setHeaderCount(this.headerRows.size());
                    }
                    this.attachSectionHeaders();
                }
                this.refreshAdapter();
            } else {
                this.detachSectionHeaders();
            }
        } else if (property == onScrollStartKey || property == onScrollingKey || property == onScrollTouchReleasedKey || property == onScrollEndKey) {
            this.recyclerView.setScrollEventsWidget(this);
        } else if(property == enableReorderingKey) {
            // A value that does not convert to a boolean disables reordering.
            Object reorderObject = StreamUtil.toBoolean(value);
            if(reorderObject == null) {
                this.setDragEnabled(false);
            } else {
                this.setDragEnabled((Boolean) reorderObject);
            }
        } else if(property == onDragCompletedKey) {
            if (value != null && value instanceof Function) {
                dragCompletedFunction = value;
            }
            else {
                dragCompletedFunction = null;
            }
        } else if (property == dynamicImageLoadingKey) {
            Object dynamicImageFlagObject = StreamUtil.toBoolean(value);
            if(dynamicImageFlagObject == null) {
                this.recyclerView.dynamicImageLoading = false;
            } else {
                this.recyclerView.dynamicImageLoading = (Boolean) dynamicImageFlagObject;
            }
        } else if (property == contentOffsetKey) {
            if (value != null && value != LuaNil.nil && value instanceof LuaTable) {
                // Offsets that are not tables are ignored.
                this.setContentOffset((LuaTable) value);
            }
        } else {
            super.applyProperty(property, value);
        }
    }

    /** Obtain some property value
     * @param name - property name
     * @return the value of the property - can be another LuaTable
     */
    @Override
    public final Object getTable(Object name) {
        Object ret = null;
        // A computed null or nil result falls through to the base table, so when nothing is
        // selected, for example, whatever value is stored under that key is returned.
        String propName = ((String) name).intern();
        if (propName == selectedRowIndexKey) {
            ret = getSelectedRowPosition();
        } else if (propName == selectedRowIndicesKey) {
            ret = getSelectedIndices();
        } else if (propName == focusedIndexKey) {
            ret = getSelectedRowPosition();
        } else if(propName == selectedIndexKey){
            // Behavior 0 reports selectedSection and selectedRow. Behaviors 1 and 2 scan the
            // records and report the first flagged row of the lowest section that has one.
            if (sectionModel.selectionBehavior == 0) {
                ret = getSelectedRowPosition();
            } else if((sectionModel.selectionBehavior == 2) || (sectionModel.selectionBehavior == 1)){
                //return first selected item
                int sectionCount = sections.size();
                if(sections != null && sectionCount > 0){
                    int selectedRow = -1;
                    int i = 0;
                    for(; i < sectionCount; i ++){
                        Vector index = ((Section)sections.get(i)).items;
                        int rowCount = index.size();
                        for(int j = 0; j < rowCount; j ++){
                            if(((ItemSlot) index.get(j)).record.selected){
                                selectedRow = j;
                                break;
                            }
                        }
                        if(selectedRow != -1){
                            break;
                        }
                    }
                    // Here both indices go through StreamUtil.toIndex with 1 before they are
                    // returned.
                    if(i < sectionCount && selectedRow != -1) {
                        LuaTable index = new LuaTable(2, 0);
                        ret = index;
                        index.add(StreamUtil.toLuaNumber(StreamUtil.toIndex(i, 1)));
                        index.add(StreamUtil.toLuaNumber(StreamUtil.toIndex(selectedRow, 1)));
                    }
                }
            }
        } else if (propName == selectedIndicesKey) {
            ret = getSelectedIndices();
        } else if (propName == selectedItemsKey){
            return getSelectedItems();
        } else if (propName == dataKey) {
            // Built from the model only when Section objects exist; otherwise the stored raw data
            // is returned. Sectioned data comes back as {header, {rows}} per section, with a
            // single space for a section without a header record.
            if(sections != null && sections.size() != 0){
                if (this.sectionModel.hasSectionHeaders) {
                    int sectionCount = sections.size();
                    LuaTable rowModel = new LuaTable(sectionCount, 0);
                    ret = rowModel;

                    for (int i = 0; i < sectionCount; i++) {
                        Section section = (Section)sections.get(i);
                        ItemRecord header = section.header;
                        LuaTable sectionModel = new LuaTable(2, 0);
                        //need to include even in the failure case
                        sectionModel.add(header != null ? header.data : " ");
                        Vector items = section.items;
                        int rowCount = items.size();
                        LuaTable rowItems = new LuaTable(rowCount, 0);
                        for (int j = 0; j < rowCount; j++) {
                            rowItems.add(((ItemSlot) items.get(j)).record.data);
                        }
                        sectionModel.add(rowItems);
                        rowModel.add(sectionModel);
                    }
                }else{
                    int rowCount = 0;
                    Vector nodes = null;
                    if (sections.size() > 0) {
                        nodes = ((Section)sections.get(0)).items;
                        rowCount = nodes.size();
                    }
                    LuaTable rowModel = new LuaTable(rowCount, 0);
                    if (nodes != null) {
                        for (int cRow = 0; cRow < rowCount; cRow++) {
                            rowModel.add(((ItemSlot) nodes.get(cRow)).record.data);
                        }
                    }
                    ret = rowModel;
                }
            }
        } else if (propName == selectedRowItemsKey) {
            ret = getSelectedItems();
        } else if (propName == widgetDataMapKey) {
            ret = widgetDataMap;
        } else if (propName == rowTemplateKey) {
            // A template registered as a controller, marked by the controller-name entry, is
            // reported by its id; otherwise the container itself is returned.
            if(this.rowTemplate != null && this.rowTemplate.getTable("_konyControllerName") != LuaNil.nil){
                ret = rowTemplate.getID();
            }else{
                ret = this.rowTemplate;
            }
        } else if (propName == sectionHeaderTemplateKey) {
            if(this.sectionHeaderTemplate != null && this.sectionHeaderTemplate.getTable("_konyControllerName") != LuaNil.nil){
                ret = sectionHeaderTemplate.getID();
            }else{
                ret = this.sectionHeaderTemplate;
            }
        } else if (propName == selectionBehaviorKey) {
            ret = new Double(sectionModel.selectionBehavior);
        } else if (propName == retainSelectionKey) {
            ret = sectionModel.retainSelection;
        } else if (propName == imageIdentifierKey) {
            ret = this.imageIdentifier;
        } else if (propName == selectedStateImageKey) {
            ret = this.selectedStateImage;
        } else if (propName == unselectedStateImageKey) {
            ret = this.unselectedStateImage;
        } else if (propName == contentOffsetMeasuredKey && this.widgetState != KONY_WIDGET_BACKUP
                && recyclerView != null && this.mLayoutManager != null) {
            // Only while a view and layout manager exist. y adds the heights of all positions
            // before the first visible one to how far that row is scrolled above the top: rows of
            // 100, dividers of 2, first visible index 3 and a child top of -40 give 306 + 40 =
            // 346.
            int idx = ((LinearLayoutManager)mLayoutManager).findFirstVisibleItemPosition();
            if (idx != -1) {
                View view = ((LinearLayoutManager)mLayoutManager).getChildAt(0);
                int offsetY = idx > 0 ? heightBefore(idx) + Math.abs(view.getTop()) : Math.abs(view.getTop());
                LuaTable offsetTables = new LuaTable(2, 0);
                ret = offsetTables;
                offsetTables.setTable("x", StreamUtil.toLuaNumber(0));
                offsetTables.setTable("y", StreamUtil.toLuaNumber(offsetY));
                offsetTables.setTable("rowPosition", getFirstVisibleRow());
            }
        }
        if (ret != null && ret != LuaNil.nil) {
            return ret;
        }
        return super.getTable(propName);
    }

    /**
     * Redraws the row of the record in selectedItem, found by identity, if it still maps to a
     * section and row; errors raised during layout are dropped.
     */
    private void refreshSelectedItem() {
        try {
            int position = sectionModel.indexOf(sectionModel.selectedItem);
            int[] sectionAndRow = sectionModel.positionToPath(position);
            if (sectionAndRow != null) {
                adapter.notifyRowChanged(sectionAndRow[0], sectionAndRow[1], 1);
            }
        } catch (IllegalStateException ex) {
        }
    }

    private LuaTable getSelectedRowPosition() {
        // Returns null when nothing is selected, which makes getTable fall back to the stored
        // value.
        if(sectionModel.selectedSection == -1 || sectionModel.selectedRow == -1){
            return null;
        }
        LuaTable selectedRowPos = new LuaTable(2, 0);
        selectedRowPos.add(StreamUtil.toLuaNumber(sectionModel.selectedSection));
        selectedRowPos.add(StreamUtil.toLuaNumber(sectionModel.selectedRow));
        return selectedRowPos;
    }

    private LuaTable getSelectedIndices() {
        LuaTable selectedIndices = null;
        Vector index;
        // Behavior 2 walks every record and groups flagged rows by section: flags on rows 1 and 3
        // of section 0 give {{0, {1, 3}}}. Sections without a flagged row are left out, and null
        // means nothing is flagged.
        if(sectionModel.selectionBehavior == 2){
            // Need to traverse all the data entries to identify all the selected entries
            int sectionCount = sections.size();
            if(sections == null || sectionCount <= 0){
                return null;
            }
            for(int i = 0; i < sectionCount; i ++){
                index = ((Section)sections.get(i)).items;
                int rowCount = index.size();
                LuaTable selectedRow = null;
                for(int j = 0; j < rowCount; j ++){
                    if(((ItemSlot) index.get(j)).record.selected){
                        if(selectedRow == null) {
                            selectedRow = new LuaTable(1, 0);
                        }
                        selectedRow.add(StreamUtil.toLuaNumber(j));
                    }
                }
                if(selectedRow != null) {
                    if(selectedIndices == null) {
                        selectedIndices = new LuaTable(1, 0);
                    }
                    LuaTable sectionIndices = new LuaTable(2, 0);
                    sectionIndices.add(StreamUtil.toLuaNumber(i));
                    sectionIndices.add(selectedRow);
                    selectedIndices.add(sectionIndices);
                }
            }
        } else if(((sectionModel.selectionBehavior == 1) || (sectionModel.selectionBehavior == 0))
                && sectionModel.selectedSection != -1 && sectionModel.selectedRow != -1){
            // Single-selection behaviors report their one row in the same nested shape.
            selectedIndices = new LuaTable(1, 0);
            LuaTable sectionIndices = new LuaTable(2, 0);
            sectionIndices.add(StreamUtil.toLuaNumber(sectionModel.selectedSection));
            LuaTable selectedRow = new LuaTable(1, 0);
            selectedRow.add(StreamUtil.toLuaNumber(sectionModel.selectedRow));
            sectionIndices.add(selectedRow);
            selectedIndices.add(sectionIndices);
        }
        return selectedIndices;
    }

    private LuaTable getSelectedItems(){
        LuaTable selItems = null;
        // Multi-selection returns the data of each flagged row, section by section. Single
        // selection returns a one-entry table holding the selected row's data.
        if((sectionModel.selectionBehavior != 0) && (sectionModel.selectionBehavior != 1)){
            //get selected indices
            LuaTable indices = this.getSelectedIndices();
            if(indices != null){
                //Retrieve the selected items from the indices
                Vector cupdateCells = indices.list;
                int cupdateCellsCount = cupdateCells.size();
                if(cupdateCellsCount > 0) {
                    selItems = new LuaTable(1, 0);
                    for (int i = 0; i < cupdateCellsCount; i++) {
                        int cupdateSection = ((Double)((LuaTable) cupdateCells.get(i)).list.get(0)).intValue();
                        LuaTable sectionObj = (LuaTable) ((LuaTable) cupdateCells.get(i)).list.get(1);
                        Vector index = sectionObj.list;
                        int rowCount = sectionObj.size();
                        for (int j = 0; j < rowCount; j++) {
                            int row = ((Double) index.get(j)).intValue();
                            int node = sectionModel.flatIndex(cupdateSection, row);
                            selItems.add(sectionModel.getItem(node).data);
                        }
                    }
                }
            }
        } else if(sectionModel.selectedSection != -1 && sectionModel.selectedRow != -1){
            //Return the selected row item for single selection
            Vector index = ((Section)sections.get(sectionModel.selectedSection)).items;
            ItemRecord rec = ((ItemSlot) index.get(sectionModel.selectedRow)).record;
            selItems = new LuaTable(1, 0);
            selItems.add((LuaTable)rec.data);
        }
        return selItems;
    }

    private void setSelectedRowPosition(LuaTable index, Object propName) {
        // With no sections yet the value is only stored; getWidget applies it once rows exist.
        if(sections == null || sections.size() <= 0){
            super.setTable(propName, index);
            return;
        }
        if(index != null){
            Vector cNodes = index.list;
            if(!cNodes.isEmpty()){
                int selectedSection = StreamUtil.toIndex(((Double) cNodes.get(0)).intValue(), 0);
                int selectedRow = StreamUtil.toIndex(((Double) cNodes.get(1)).intValue(), 0);
                // check if the indices are actually valid
                if(selectedSection >= sections.size() || selectedRow >= ((Section)sections.get(selectedSection)).items.size()){
                    return;
                }
                sectionModel.selectedSection = selectedSection;
                sectionModel.selectedRow = selectedRow;
            }
        } else {
            //Selection is cleared, so reset the selected state of all rows
            if(sectionModel.selectionBehavior == 2){
                this.notifyDataChanged(1);
            }
            sectionModel.selectedSection = -1;
            sectionModel.selectedRow = -1;
        }
        // The old record is unflagged and its redraw posted before selectedItem moves, because
        // notifySelectionChanged redraws whichever record selectedItem holds at that moment.
        if (adapter != null && sectionModel.selectedItem != null) {
            sectionModel.selectedItem.selected = false;
            notifySelectionChanged();
        }
        int position = sectionModel.flatIndex(sectionModel.selectedSection, sectionModel.selectedRow);
        if (position != -1) {
            ItemRecord rec = sectionModel.getItem(position);
            rec.selected = true;
            sectionModel.selectedItem = rec;
            notifySelectionChanged();
        }
        // Stores nil so getTable computes the value from the model from now on.
        super.setTable(propName, LuaNil.nil);
    }

    private void setSelectedIndex(LuaTable index, Object propName) {
        if(sections == null || sections.size() <= 0){
            super.setTable(propName, index);
            return;
        }
        // Nil clears the indices; under behavior 2 every flag is cleared as well.
        if(index == null){
            if(sectionModel.selectionBehavior == 2){
                this.notifyDataChanged(1);
            }
            sectionModel.selectedSection = -1;
            sectionModel.selectedRow = -1;
            return;
        }
        if(sectionModel.selectionBehavior == 0){
            setSelectedRowPosition(index, propName);
            return;
        }
        int cupdateSection;
        int cupdateRow;
        Vector cNodes = index.list;
        // An empty list selects nothing: the position becomes -1, so only the unflagging of the
        // old record under behavior 1 takes effect.
        if(!cNodes.isEmpty()){
            cupdateSection = StreamUtil.toIndex(((Double) cNodes.get(0)).intValue(), 0);
            cupdateRow = StreamUtil.toIndex(((Double) cNodes.get(1)).intValue(), 0);
            // check if the indices are actually valid
            if(cupdateSection >= sections.size() || cupdateRow >= ((Section)sections.get(cupdateSection)).items.size()){
                return;
            }
        } else {
            cupdateRow = -1;
            cupdateSection = -1;
        }
        // Only behavior 1 unflags the previous record. Under behavior 2 earlier flags stay, so the
        // new row is added to the selection.
        if(sectionModel.selectionBehavior == 1 && adapter != null && sectionModel.selectedItem != null) {
            sectionModel.selectedItem.selected = false;
            notifySelectionChanged();
        }
        int position = sectionModel.flatIndex(cupdateSection, cupdateRow);
        if (position != -1) {
            ItemRecord rec = sectionModel.getItem(position);
            rec.selected = true;
            sectionModel.selectedItem = rec;
            notifySelectionChanged();
        }
        super.setTable(propName, LuaNil.nil);
    }

    private void clearSelection(){
        // Behavior 2 clears every flag and leaves the indices alone. Single behaviors unflag the
        // one row (behavior 1 only), post its redraw and reset the indices.
        if(sectionModel.selectionBehavior == 2){
            //Reset the selected state of all rows
            this.notifyDataChanged(1);
            return;
        }
        if(sectionModel.selectedSection == -1 || sectionModel.selectedRow == -1){
            return;
        }
        if(sectionModel.selectionBehavior == 1){
            int position = sectionModel.flatIndex(sectionModel.selectedSection, sectionModel.selectedRow);
            sectionModel.getItem(position).selected = false;
        }
        notifySelectionChanged();
        sectionModel.selectedItem = null;
        sectionModel.selectedSection = -1;
        sectionModel.selectedRow = -1;
    }

    /** Posts a refresh of the selected row once pending layout work is done */
    private void notifySelectionChanged() {
        // Only with a view. The position is read from selectedItem at call time, so callers set
        // selectedItem in the order they want rows redrawn.
        if (widgetState == KONY_WIDGET_RESTORE) {
            int position = sectionModel.indexOf(sectionModel.selectedItem);
            recyclerView.post(new SelectionRefreshRunnable(this, position));
        }
    }

    private void setSelectedIndices(LuaTable indices, Object propName){
        // Nil clears the selection. Expected input is {{section, {row, ...}}, ...}. An empty list,
        // or no sections yet, only stores the value for getWidget to apply later.
        if(indices == null) {
            clearSelection();
            return;
        }
        Vector cupdateCells = indices.list;
        if(cupdateCells.isEmpty() || sections == null || sections.size() <= 0){
            super.setTable(propName, indices);
            return;
        }
        clearSelection();
        int cupdateCellsCount = cupdateCells.size();
        int sectionCount = sections.size();
        for(int i = 0; i < cupdateCellsCount; i ++){
            // Each entry needs a section and a row table. A malformed entry ends a single
            // selection but is skipped under multi-selection.
            Vector sectionEntry = ((LuaTable)cupdateCells.get(i)).list;
            //validate the indices of each section in the list
            if(sectionEntry.isEmpty() || sectionEntry.size() < 2){
                if(sectionModel.selectionBehavior != 2){
                    return;
                }
                continue;
            }
            int cupdateSection = StreamUtil.toIndex(((Double)sectionEntry.get(0)).intValue(), 0);
            Vector rowEntries = ((LuaTable)sectionEntry.get(1)).list;
            if(rowEntries.isEmpty() || cupdateSection >= sectionCount){
                continue;
            }
            int cupdateRowsCount = rowEntries.size();
            Vector rows = ((Section)sections.get(cupdateSection)).items;
            // Single behaviors take the first row of the first usable entry and return without
            // storing nil. Multi-selection flags every listed row that exists.
            if((sectionModel.selectionBehavior == 0) || (sectionModel.selectionBehavior == 1)){
                int cupdateRow = ((Double)rowEntries.get(0)).intValue();
                if(cupdateRow < rows.size()) {
                    sectionModel.selectedSection = cupdateSection;
                    sectionModel.selectedRow = cupdateRow;
                    if(sectionModel.selectionBehavior == 1) {
                        int position = sectionModel.flatIndex(sectionModel.selectedSection, sectionModel.selectedRow);
                        ItemRecord rec = sectionModel.getItem(position);
                        rec.selected = true;
                        sectionModel.selectedItem = rec;
                    }
                }
                return;
            }
            for(int j = 0; j < cupdateRowsCount; j ++){
                int cupdateRow = ((Double)rowEntries.get(j)).intValue();
                if(cupdateRow < rows.size()) {
                    int position = sectionModel.flatIndex(cupdateSection, cupdateRow);
                    if (position != -1) {
                        sectionModel.getItem(position).selected = true;
                    }
                }
            }
        }
        super.setTable(propName, LuaNil.nil);
    }

    /**
     * Rebuilds all rows of the list.
     **/
    final void refreshAdapter() {
        try {
            // The adapter's cache is cleared before the full redraw; a call made during layout
            // throws IllegalStateException and is dropped.
            if (adapter != null) {
                adapter.clearCache();
                adapter.notifyDataSetChanged();
            }
        } catch (IllegalStateException ex) {
        }
    }

    /**
     * Resets the cached per-row state.
     *
     * @param cacheMode 0: reset the state images of the rows; 1: clear selected state.
     */
    private void notifyDataChanged(int cacheMode) {
        // Only updates records; callers redraw the rows themselves, for example through
        // refreshAdapter.
        if (sections == null || sections.size() <= 0) {
            return;
        }
        int sectionCount = sections.size();
        for (int cSection = 0; cSection < sectionCount; cSection++) {
            List nodes = ((Section)sections.get(cSection)).items;
            int nodeCount = nodes.size();
            for (int cRow = 0; cRow < nodeCount; cRow++) {
                ItemRecord node = ((ItemSlot) nodes.get(cRow)).record;
                if (cacheMode == 0) {
                    MetaInfo metaInfo = node.metaInfo;
                    if(metaInfo != null) {
                        metaInfo.selectedStateImage = (String) this.selectedStateImage;
                        metaInfo.unselectedStateImage = (String) this.unselectedStateImage;
                    }
                } else if (cacheMode == 1) {
                    node.selected = false;
                }
            }
        }
    }

    /** Applies one of the row skins: rowSkin, rowFocusSkin, pressedSkin, alternateRowSkin or sectionHeaderSkin */
    private void applySkinToBackground(String state) {
        // Each skin goes to the sectionModel slot of its name: rowSkin, rowFocusSkin, pressedSkin,
        // alternateRowSkin or sectionHeaderSkin. applyProperty() writes the same slots.
        com.solvavo.api.ui.Skin styleObj = null;

        Object obj = super.getTable(state);

        if (obj != LuaNil.nil) {
            styleObj = SkinResolver.resolve(obj);
        }

        // Names are matched ignoring case. A name that matches none of them is read from the base
        // table and then ignored.
        if (state.equalsIgnoreCase(rowSkinKey)) {
            sectionModel.rowSkin = styleObj;
            if (adapter != null) {
                this.adapter.resetRowSkins();
            }
            return;
        }

        if (state.equalsIgnoreCase(rowFocusSkinKey)) {
            this.sectionModel.rowFocusSkin = styleObj;
            if (adapter != null) {
                this.adapter.resetRowSkins();
                if (sectionModel.alternateRowSkin != null) {
                    this.adapter.resetAlternateRowSkins();
                }
            }
            return;
        }
        if (state.equalsIgnoreCase(pressedSkinKey)) {
            this.sectionModel.pressedSkin = styleObj;
            if (adapter != null) {
                this.adapter.resetRowSkins();
                if (sectionModel.alternateRowSkin != null) {
                    this.adapter.resetAlternateRowSkins();
                }
            }
            return;
        }
        if (state.equalsIgnoreCase(alternateRowSkinKey)) {
            this.sectionModel.alternateRowSkin = styleObj;
            if (adapter != null) {
                this.adapter.resetRowSkins();
                this.adapter.resetAlternateRowSkins();
            }
            return;
        }
        if (state.equalsIgnoreCase(sectionHeaderSkinKey)) {
            this.sectionModel.sectionHeaderSkin = styleObj;
        }
    }

    static private int parseSeparatorColor(String color) {
        // The color string is trimmed before parsing; null gives the fixed default color constant.
        return color != null ? ColorUtils.parseColor(color.trim()) : -1618442104;
    }

    private void setRowTemplate(ContainerWidget controller, ContainerWidget old){
        // The controller must be non-null. Row templates get kind 101 and header templates kind
        // 100, and each swap detaches the old template from the resource manager before the new
        // one is attached.
        rowTemplate = controller;
        rowTemplate.setTemplateKind(101);
        // Need to detach the old row template from the layout tree
        if(old != null) {
            KonyMain.getResourceManager().detachTemplate(this, old);
        }
        // Attach the new row template
        KonyMain.getResourceManager().attachTemplate(this, rowTemplate);
    }

    // This routine adds the template controller as the default value
    // for data template if not specified
    private ContainerWidget resolveTemplate(Hashtable rowinfo){
        // A template named by a string is resolved and written back into the row table, so
        // getRowSkin later finds a ContainerWidget under that key.
        Object obj = rowinfo.get("template");
        if(obj instanceof String){
            obj = ControllerRegistry.find(obj);
            rowinfo.put("template", obj);
        }
        ContainerWidget templateController;
        // A row with its own template adds it to templateWidgets and passes it to setTemplateKind(101), as
        // setRowTemplate does for the shared one. A row with no template, or with the shared one,
        // uses rowTemplate.
        if (obj != LuaNil.nil && obj != null && obj instanceof ContainerWidget && obj != rowTemplate) {
            // Separate row template
            if(templateWidgets == null){
                templateWidgets = new ArrayList();
            }
            templateController = (ContainerWidget)obj;
            templateWidgets.add(templateController);
            templateController.setTemplateKind(101);
            collectWidgetIds(templateController);
        }else{
            templateController = rowTemplate;
        }
        if(propsByType != null && templateController != null){
            bindTemplateProps(templateController, rowinfo);
        }
        return templateController;
    }

    private void setSectionHeaderTemplate(ContainerWidget controller, ContainerWidget old){
        this.sectionHeaderTemplate = controller;
        this.sectionHeaderTemplate.setTemplateKind(100);
        // Need to detach the old header template from the layout tree
        if(old != null) {
            KonyMain.getResourceManager().detachTemplate(this, old);
        }
        // Attach the new header template
        KonyMain.getResourceManager().attachTemplate(this, sectionHeaderTemplate);
    }

    private void setSelectionConfig(LuaTable config) {
        // Only a non-empty keyed config is read. The three keys are then cleared in the base
        // table, so getTable serves them from the fields.
        if (config != null && config.hashSize() > 0) {
            Object obj = config.getTable(imageIdentifierKey);
            this.imageIdentifier = (String)obj;

            obj = config.getTable(selectedStateImageKey);
            if (obj != LuaNil.nil) {
                this.selectedStateImage = (String)obj;
            }

            obj = config.getTable(unselectedStateImageKey);
            if (obj != LuaNil.nil) {
                this.unselectedStateImage = (String)obj;
            }
        }

        super.setTable(imageIdentifierKey, null);
        super.setTable(selectedStateImageKey, null);
        super.setTable(unselectedStateImageKey, null);
    }

    private void collectTemplateWidgets(){
        // Adds the ids of both shared templates; the data methods run it before building rows so
        // bindTemplateProps and bindWidgets see them.
        if(rowTemplate != null){
            collectWidgetIds(rowTemplate);
        }
        if(sectionHeaderTemplate != null){
            collectWidgetIds(sectionHeaderTemplate);
        }
    }

    //Collects the ids of all the children. These ids will be used in querying the value
    private void collectWidgetIds(ContainerWidget applyTemplate) {
        // Depth first: a nested container adds its children's ids and its own before the walk
        // moves on, and every child is marked with setSegUIWidgetType on the way.
        if(applyTemplate == null) {
            return;
        }
        ArrayList widgets = applyTemplate.childWidgets;
        int widgetCount = applyTemplate.childWidgets.size();
        for (int cRc = 0; cRc < widgetCount; cRc++) {
            LuaWidget subWidget = (LuaWidget) widgets.get(cRc);
            if(subWidget instanceof ContainerWidget) {
                collectWidgetIds((ContainerWidget)subWidget);
            }
            subWidget.setSegUIWidgetType();
            widgetIds.add(subWidget.getTable(ATTR_WIDGET_ID).toString());
        }
        // Add the top-level controller as well
        widgetIds.add(applyTemplate.getTable(ATTR_WIDGET_ID).toString());
    }

    private void bindTemplateProps(ContainerWidget template, Hashtable rowinfo) {
        // For each template widget found by id, records which properties this row sets: every key
        // of a table value, or visibility plus the default property for a plain value (not for
        // BOX, FLEX or LINE widgets). widgetDataMap translates widget ids into row data keys.
        if(propsByType == null) {
            return;
        }
        Hashtable mapping = widgetDataMap.map;
        if(widgetIds.isEmpty()) {
            collectTemplateWidgets();
            // Still empty
            if(widgetIds.isEmpty()) {
                return;
            }
        }
        Iterator it = widgetIds.iterator();
        while(it.hasNext()){
            String idString = (String)it.next();
            Object obj = template.getTable(idString);
            if(obj == null || obj == LuaNil.nil){
                continue;
            }
            Object row = mapping.get(idString);
            LuaWidget wid = (LuaWidget) obj;
            SegUIWidgetType wType = wid.getSegUIWidgetType();
            Object wdata = row != null ? rowinfo.get(row) : null;
            if(wdata instanceof LuaTable){
                Hashtable propList = ((LuaTable)wdata).map;
                Enumeration keys = propList.keys();
                while(keys.hasMoreElements()){
                    String key = (((String)keys.nextElement())).intern();
                    recordProperty(wType, key);
                }
            }else{
                recordProperty(wType, ATTR_WIDGET_VISIBLE);
                if(wType != SegUIWidgetType.BOX && wType != SegUIWidgetType.FLEX && wType != SegUIWidgetType.LINE){
                    recordProperty(wType, wid.getWidgetDefaultProperty());
                }
            }
        }
    }

    private void recordProperty(SegUIWidgetType wType, String key) {
        if(propsByType == null) {
            return;
        }
        HashSet propsForType = (HashSet)propsByType.get(wType);
        if(propsForType == null){
            propsForType = new HashSet();
        }

        // Visibility is recorded under ATTR_WIDGET_ISVISIBLE, the key copyWidgetProps writes it
        // to.
        if(key.equals(ATTR_WIDGET_VISIBLE)){
            propsForType.add(ATTR_WIDGET_ISVISIBLE);
        }else{
            propsForType.add(key);
        }
        propsByType.put(wType, propsForType);
    }

    /** Tells whether the data starting at secPos carries sections (the first non-empty entry decides) */
    private boolean isSectionAt(Vector sectionModelArray, int secPos){
        // Section entries are lists holding a header and rows, while plain rows are keyed tables;
        // empty tables are skipped. An empty table followed by a list entry gives true, and
        // entries that are all empty give false.
        LuaTable section = (LuaTable)sectionModelArray.elementAt(secPos);
        if(section.list.size() > 0){
            return true;
        }
        if(section.map.size() > 0){
            return false;
        }
        secPos ++;
        return secPos < sectionModelArray.size() && isSectionAt(sectionModelArray, secPos);
    }

    private void detachSectionHeaders() {
        this.recyclerView.clearDockedHeader();
        recyclerView.setSectionHeaderCallback(null);
        this.sectionHeaderCallback = null;
    }

    private void attachSectionHeaders() {
        // Removing the sticky header scroll listener before adding it keeps it registered once,
        // however often this runs.
        if (this.sectionHeaderCallback == null) {
            this.sectionHeaderCallback = new SectionHeaderCallbackImpl(this);
        }
        this.recyclerView.setSectionHeaderCallback(this.sectionHeaderCallback);
        SegmentRecyclerView recyclerView = this.recyclerView;
        recyclerView.removeOnScrollListener(recyclerView.stickyHeaderScrollListener);
        recyclerView.addOnScrollListener(recyclerView.stickyHeaderScrollListener);
    }

    /**
     * Walks the children of a container and marks the RefreshableImageWidget children for refresh.
     */
    final void refreshChildWidgets(LuaWidget widget) {
        if (widget instanceof ContainerWidget) {
            ArrayList children = ((ContainerWidget) widget).childWidgets;
            int len = children.size();
            for (int cRc = 0; cRc < len; cRc++) {
                LuaWidget child = (LuaWidget) children.get(cRc);
                if (child instanceof RefreshableImageWidget) {
                    child.setTable(RefreshableImageWidget.REFRESH, true);
                }
                if (child instanceof ContainerWidget) {
                    refreshChildWidgets(child);
                }
            }
        }
    }

    /**
     * Adds the pull to refresh row at the top
     */
    private void addHeaderRowFromView() {
        // The pull row has no data or template widget; the header View itself is registered, and
        // index 0 places it before any template header rows.
        View header = this.recyclerView.getHeaderView();
        if (header != null) {
            ItemRecord row = new ItemRecord();
            int idx = registerWidget(header, row);
            row.isHeaderRow = true;
            row.data = null;
            row.widgetIndex = idx;
            if (this.headerRows == null) {
                this.headerRows = new Vector();
            }
            this.headerRows.add(0, row);
            if (sectionModel != null) {
                sectionModel.setHeaders(this.headerRows);
            }
            this.recyclerView.onHeaderRowAdded();
        }
    }

    /**
     * Adds the push to refresh row at the bottom
     */
    private void addFooterRowFromView() {
        // The push row is appended after any template footer rows, with the footer View itself
        // registered.
        View footer = this.recyclerView.getFooterView();
        if (footer != null) {
            ItemRecord row = new ItemRecord();
            int idx = registerWidget(footer, row);
            row.isFooterRow = true;
            row.data = null;
            row.widgetIndex = idx;
            if (this.footerRows == null) {
                this.footerRows = new Vector();
            }
            this.footerRows.add(this.footerRows.size(), row);
            if (sectionModel != null) {
                sectionModel.setFooters(this.footerRows);
            }
            this.recyclerView.onFooterRowAdded();
        }
    }

    /**Inserts the sections at the specified index */
    private void insertSections(Vector sectionModelArray, int secPos, LuaTable rowAttr) {
        int itemCount = sectionModelArray.size();
        sections.ensureCapacity(itemCount);
        // firstPosition is the adapter position of the first inserted item. With no section before secPos it
        // stays at the header row count. Otherwise it is one past the last row of the section
        // before secPos. A secPos of -1 or past the end appends after the last section.
        int firstPosition = (headerRows != null ? headerRows.size(): 0);
        int sectionCount = sections.size();

        if(sectionCount > 0){
            int prevSection;
            if((secPos != -1) && (secPos < sectionCount)) {
                prevSection = secPos - 1;
            } else {
                prevSection = sectionCount - 1;
                secPos = prevSection + 1;
            }
            if(prevSection >= 0) {
                Section section = (Section) sections.get(prevSection);
                int rowPos = section.items != null ? section.items.size() - 1 : -1;
                firstPosition = sectionModel.flatIndex(prevSection, rowPos) + 1;
            }
        } else {
            secPos = sectionCount;
        }
        if(firstPosition < 0 ){
            firstPosition = 0;
        }
        int inserted = 0;
        for (int idx = 0; idx < itemCount; idx++, secPos++) {
            LuaTable sectionModelTable = (LuaTable) sectionModelArray.elementAt(idx);
            if (sectionModelTable.list.size() == 0) {
                continue;
            }
            Object header = sectionModelTable.list.get(0);
            // A string header makes a title section, a non-empty keyed table makes a templated
            // header, and anything else gives a Section without a header record.
            boolean isTitle = header instanceof String;
            Section section;
            if (!isTitle && (!(header instanceof LuaTable) || ((LuaTable) header).map.size() <= 0)) {
                section = new Section();
            } else {
                ItemRecord metaNode = new ItemRecord();
                int metaIdx;
                LuaTable accessibilityConfig;
                if (isTitle) {
                    metaIdx = registerWidget("title", metaNode);
                    Object next;
                    // A title's accessibility config, if any, is the table at index 2 of the
                    // section entry.
                    if (sectionModelTable.list.size() > 2 && (next = sectionModelTable.list.get(2)) instanceof LuaTable) {
                        accessibilityConfig = (LuaTable) next;
                    } else {
                        accessibilityConfig = null;
                    }
                    // inserted counts the header position as well as the rows, matching the range
                    // passed to notifyItemRangeInserted.
                    inserted ++;
                } else if (((LuaTable) header).map.size() > 0) {
                    Hashtable rowinfo = ((LuaTable)header).map;
                    // preprocess header template
                    Object tempWidget = rowinfo.get("template");
                    if(tempWidget instanceof String){
                        tempWidget = ControllerRegistry.find(tempWidget);
                        rowinfo.put("template", tempWidget);
                    }
                    ContainerWidget controller;
                    // A header template other than the shared one is kept in templateWidgets with
                    // kind 100 and its ids collected.
                    if (tempWidget != LuaNil.nil && tempWidget != null && tempWidget instanceof ContainerWidget && tempWidget != sectionHeaderTemplate) {
                        // Separate section header template
                        if(templateWidgets == null){
                            templateWidgets = new ArrayList();
                        }
                        controller = (ContainerWidget)tempWidget;
                        templateWidgets.add(controller);
                        controller.setTemplateKind(100);
                        collectWidgetIds(controller);
                    }else{
                        controller = sectionHeaderTemplate;
                    }
                    if(propsByType != null && controller != null){
                        bindTemplateProps(controller, rowinfo);
                    }
                    accessibilityConfig = getAccessibilityConfig(rowinfo, controller);
                    metaIdx = registerWidget(controller, metaNode);
                    metaNode.widget = controller;
                    inserted ++;
                } else {
                    metaIdx = 0;
                    accessibilityConfig = null;
                }
                //Add metaNode to the model
                metaNode.isSection = true;
                metaNode.data = header;
                metaNode.widgetIndex = metaIdx;
                MetaInfo metaInfo;
                // A title has no MetaInfo. A table header takes its skin from metainfo (or
                // metaInfo), otherwise from its template; a metainfo that is not a table throws a
                // LuaError.
                if(!(header instanceof LuaTable)) {
                    metaInfo = null;
                } else {
                    LuaTable headerTable = (LuaTable) header;
                    Object htemp = headerTable.getTable("metainfo");
                    if (htemp == LuaNil.nil) {
                        htemp = headerTable.getTable("metaInfo");
                    }
                    com.solvavo.api.ui.Skin mskin;
                    if (htemp != LuaNil.nil && htemp != null) {
                        if (!(htemp instanceof LuaTable)) {
                            throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
                        }
                        metaInfo = new MetaInfo();
                        LuaTable metaProps = (LuaTable) htemp;
                        Object skin = metaProps.getTable("skin");
                        mskin = skin != LuaNil.nil ? SkinResolver.resolve(skin) : getSectionHeaderSkin(metaProps);
                    } else {
                        mskin = getSectionHeaderSkin(headerTable);
                        metaInfo = new MetaInfo();
                    }
                    metaInfo.skin = mskin;
                }
                metaNode.metaInfo = metaInfo;
                metaNode.accessibilityConfig = accessibilityConfig;
                recordAnimation(metaNode, rowAttr);
                section = new Section(metaNode);
            }
            // The section's rows are the table at index 1; appendRowsToSection counts only the
            // rows it actually adds.
            Object rowArray = sectionModelTable.list.get(1);
            if(rowArray != null){
                inserted += appendRowsToSection(((LuaTable)rowArray).list, section, rowAttr);
            }
            sections.add(secPos, section);
        }
        // Without a view the new rows are not reported; getWidget redraws everything once it
        // builds the view.
        if(widgetState == KONY_WIDGET_RESTORE) {
            if(this.dockSectionHeaders) {
                this.detachSectionHeaders();
                this.attachSectionHeaders();
            }
            LinearLayoutManager layoutManager = (LinearLayoutManager) mLayoutManager;
            // A list resting at the top is scrolled to position 0 again before the new range is
            // reported.
            if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                layoutManager.scrollToPositionWithOffset(0, divider.getDividerHeight());
            }
            try {
                adapter.notifyItemRangeInserted(firstPosition, inserted);
            } catch (IllegalStateException ex) {
            }
        }
    }

    private int appendRowsToSection(Vector rows, Section section, LuaTable rowAttr){
        // Rows with an empty keyed table are skipped and not counted; the return value is the
        // number of positions added.
        int dataModelCount = rows.size();
        Vector nodes = section.items;
        if (nodes == null) {
            nodes = new Vector(dataModelCount);
            section.items = nodes;
        }
        int secCount = 0;
        for (int cdataModel = 0; cdataModel < dataModelCount; cdataModel++) {
            LuaTable rowInfo = (LuaTable) rows.elementAt(cdataModel);
            if (rowInfo.map.size() == 0) {
                continue;
            }
            ItemRecord node = new ItemRecord();
            Hashtable rowinfo = rowInfo.map;
            //preprocess templates here
            ContainerWidget controller = resolveTemplate(rowinfo);
            LuaTable accessibilityConfig = null;
            if(controller != null) {
                accessibilityConfig = getAccessibilityConfig(rowinfo, controller);
            }
            node.widgetIndex = registerWidget(controller, node);
            node.widget = controller;
            node.data = rowInfo;
            node.accessibilityConfig = accessibilityConfig;
            node.metaInfo = getMetaInfo(rowInfo);
            recordAnimation(node, rowAttr);
            nodes.add(new ItemSlot(node));
            secCount ++;
        }
        return secCount;
    }

    //Each distinct widget gets one entry in the widget list, mapped to the first node that uses it
    private int registerWidget(Object ref, ItemRecord node){
        int widgetIdx = widgetList.indexOf(ref);
        if(widgetIdx == -1){
            widgetList.add(ref);
            widgetIdx = widgetList.size() - 1;
            if (sectionModel != null) {
                // SectionModel.itemsByKey maps the new slot to the first record that uses it.
                sectionModel.itemsByKey.put(widgetIdx, node);
            }
        }
        return widgetIdx;
    }

    /**
     * Obtain the accessibility config of an item, falling back to the one of its template
     */
    private static LuaTable getAccessibilityConfig(Hashtable accMap, ContainerWidget controller) {
        if (controller == null) {
            return null;
        }
        Object obj = accMap.get(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        if (obj != null && obj instanceof LuaTable) {
            return (LuaTable)obj;
        }
        obj = controller.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        if(obj != LuaNil.nil && obj instanceof LuaTable){
            return (LuaTable) obj;
        }
        return null;
    }

    private void appendData(Vector rows, LuaTable rowAttr){
        // Sectioned data is appended as new sections. Flat data goes into the last section,
        // created if none exists. Example: one header row and countRows() returning 5 give
        // position 0 + 5, and after the increment the first new row is reported at 6.
        if(this.sectionModel.hasSectionHeaders){
            this.insertSections(rows, -1, rowAttr);
        } else {
            int sectionCount = sections.size();
            int position = (headerRows != null ? headerRows.size(): 0) - 1;
            Section section;
            if(sectionCount == 0){
                section = new Section();
                sections.add(section);
            } else {
                sectionCount --;
                section = (Section) sections.get(sectionCount);
                position += sectionModel.countRows();
            }
            int inserted = this.appendRowsToSection(rows, section, rowAttr);
            if(widgetState == KONY_WIDGET_RESTORE) {
                if(this.dockSectionHeaders) {
                    this.detachSectionHeaders();
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) mLayoutManager;
                if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    layoutManager.scrollToPositionWithOffset(0, divider.getDividerHeight());
                }
                try {
                    position++;
                    adapter.notifyItemRangeInserted(position, inserted);
                } catch (IllegalStateException ex) {
                }
            }
        }
        // The whole templateWidgets list is attached after each append.
        if(templateWidgets != null && !templateWidgets.isEmpty()){
            StreamUtil.attachWidgets(this, templateWidgets);
        }
    }

    private com.solvavo.api.ui.Skin getRowSkin(LuaTable properties){
        // The row's own template, already resolved by resolveTemplate, wins over the shared one;
        // the skin comes from that template's skin attribute, or null when it has none.
        Object htemp = properties.map.get("template");
        ContainerWidget controller;
        if(htemp != null) {
            controller = (ContainerWidget) htemp;
        } else {
            controller = this.rowTemplate;
        }
        if(controller == null){
            return null;
        }
        htemp = controller.getTable(ATTR_WIDGET_SKIN);
        if(htemp != LuaNil.nil){
            return SkinResolver.resolve(htemp);
        }
        return null;
    }

    /**
     * Same as getRowSkin, but falls back to the shared section header template.
     */
    protected final com.solvavo.api.ui.Skin getSectionHeaderSkin(LuaTable properties){
        Object htemp = properties.map.get("template");
        ContainerWidget controller;
        if(htemp != null) {
            controller = (ContainerWidget) htemp;
        } else {
            controller = this.sectionHeaderTemplate;
        }
        if(controller == null){
            return null;
        }
        htemp = controller.getTable(ATTR_WIDGET_SKIN);
        if(htemp != LuaNil.nil){
            return SkinResolver.resolve(htemp);
        }
        return null;
    }

    private MetaInfo getMetaInfo(LuaTable rowInfo) {
        // Lower-case metainfo is checked before metaInfo. Without either, the row is clickable,
        // with its template's skin and the current state images.
        MetaInfo metaInfo;
        Object htemp = rowInfo.getTable("metainfo");
        if (htemp == LuaNil.nil) {
            htemp = rowInfo.getTable("metaInfo");
        }

        if (htemp == LuaNil.nil){
            com.solvavo.api.ui.Skin mskin = getRowSkin(rowInfo);
            metaInfo = new MetaInfo();
            metaInfo.clickable = true;
            metaInfo.skin = mskin;
            metaInfo.selectedStateImage = (this.selectedStateImage != null) ? (String) this.selectedStateImage : null;
            metaInfo.unselectedStateImage = (this.unselectedStateImage != null) ? (String) this.unselectedStateImage : null;
            return metaInfo;
        }
        if (!(htemp instanceof LuaTable)) {
            throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
        }
        LuaTable metaProps = (LuaTable) htemp;
        // A metainfo with no keys is read from its first list element instead.
        if(metaProps.hashSize() == 0){
            //old format having the metaInfo inside a subtable
            metaProps = (LuaTable) metaProps.getTable(1.0);
        }
        metaInfo = new MetaInfo();
        metaInfo.clickable = true;
        // clickable accepts a Boolean or a string compared to true ignoring case, and defaults to
        // true.
        htemp = metaProps.getTable("clickable");
        if (htemp != LuaNil.nil) {
            if (htemp instanceof String) {
                metaInfo.clickable = ((String)htemp).equalsIgnoreCase("true");
            } else {
                metaInfo.clickable = (Boolean)htemp;
            }
        }
        htemp = metaProps.getTable("skin");
        if (htemp != LuaNil.nil) {
            metaInfo.skin = SkinResolver.resolve(htemp);
        } else {
            metaInfo.skin = getRowSkin(rowInfo);
        }
        metaInfo.selectedStateImage = (this.selectedStateImage != null) ? (String) this.selectedStateImage : null;
        metaInfo.unselectedStateImage = (this.unselectedStateImage != null) ? (String) this.unselectedStateImage : null;
        return metaInfo;
    }

    private void replaceRowAt(LuaTable rowModel, int cRow, int cSection, LuaTable rowAttr) {
        // Rows past the end are ignored. Removal passes no attribute table, so only the insertion
        // records animation, and changeMode is set to 2 first so that data is stored as replace
        // animation data.
        try {
            if (cRow < ((Section) sections.get(cSection)).items.size()) {
                // With select false, the selection indices are not shifted, since the row count
                // ends up unchanged.
                int position = removeRowAt(cRow, cSection, null, false);
                if (this.widgetState == KONY_WIDGET_RESTORE) {
                    this.adapter.notifyItemRangeRemoved(position, 1);
                }
                this.changeMode = 2;
                this.insertRowAt(rowModel, cRow, cSection, rowAttr, false);
                if (this.widgetState == KONY_WIDGET_RESTORE) {
                    // autoGrow is only true after setCustomLayout(true) or a data or template
                    // change in autoGrow mode, and both install a SegmentLayoutManager, so this
                    // cast holds.
                    if (this.sectionModel.autoGrow && this.mLayoutManager != null) {
                        ((SegmentLayoutManager) this.mLayoutManager).prepareForInsert();
                    }
                    position = this.sectionModel.flatIndex(cSection, cRow);
                    if (position != -1) {
                        this.adapter.notifyItemInserted(position);
                    }
                }
            }
        } catch (IllegalStateException ex) {
        }
    }

    /** Removes the rows cRow..rowEnd (inclusive) of a section */
    private int removeRows(Vector rows, int cRow, int rowEnd, int cSection, LuaTable rowAttr) {
        int rowCount = rows.size();
        // rowEnd becomes exclusive and is clamped to the row count: removing rows 2 to 4 of ten
        // takes subList(2, 5), three rows.
        rowEnd++;
        if(rowEnd > rowCount) {
            rowEnd = rowCount;
        }
        List subRange = rows.subList(cRow, rowEnd);
        rowCount = subRange.size();
        for(int idx = 0; idx < rowCount; idx ++) {
            recordAnimation(((ItemSlot) subRange.get(idx)).record, rowAttr);
        }
        // A selection inside the range is cleared, and one after it moves up: with three rows
        // removed, selected row 7 becomes 4.
        if(sectionModel.selectedSection == cSection) {
            if (sectionModel.selectedRow >= cRow && sectionModel.selectedRow < rowEnd) {
                sectionModel.selectedSection = -1;
                sectionModel.selectedRow = -1;
            } else if(sectionModel.selectedRow >= rowEnd) {
                sectionModel.selectedRow = sectionModel.selectedRow - rowCount;
            }
            if(sectionModel.selectionBehavior == 1 && SectionModel.indexOfItem(new Vector(subRange), sectionModel.selectedItem) != -1){
                sectionModel.selectedItem = null;
            }
        }
        // The position is read before the rows go; clearing the subList view removes them from the
        // section itself. A negative position falls back to a full redraw.
        int position = sectionModel.flatIndex(cSection, cRow);
        subRange.clear();
        if(widgetState == KONY_WIDGET_RESTORE) {
            try {
                if(position >= 0) { // first row to be deleted
                    adapter.notifyRangeRemoved(position, rowCount);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } catch (IllegalStateException ex) {
            }
        }
        return rowCount;
    }

    private void releaseSection(Section section, LuaTable rowAttr){
        // Records remove animation data for the header and every row; detaching templates is left
        // to the caller.
        ItemRecord rec = section.header;
        if(rec != null){
            recordAnimation(rec, rowAttr);
        }
        Vector rows = section.items;
        int rowCount = rows.size();
        for(int i = 0; i < rowCount; i ++){
            recordAnimation(((ItemSlot)rows.get(i)).record, rowAttr);
        }
    }

    private void insertRowAt(LuaTable rowModel, int rIdx, int sIdx, LuaTable rowAttr, boolean select){
        Vector rows = ((Section)sections.get(sIdx)).items;
        Hashtable rowinfo = rowModel.map;
        //preprocess template here;
        ContainerWidget controller = resolveTemplate(rowinfo);
        // A row with its own template is attached right away, unlike appendData, which attaches
        // templates in bulk.
        if(controller != rowTemplate){
            KonyMain.getResourceManager().attachTemplate(this, controller);
        }
        LuaTable accessibilityConfig = getAccessibilityConfig(rowinfo, controller);
        ItemRecord node = new ItemRecord();
        node.widgetIndex = registerWidget(controller, node);
        node.widget = controller;
        node.data = rowModel;
        node.accessibilityConfig = accessibilityConfig;
        node.metaInfo = getMetaInfo(rowModel);
        recordAnimation(node, rowAttr);
        ItemSlot item = new ItemSlot(node);
        if(rIdx < rows.size()){
            rows.add(rIdx, item);
        } else {
            rows.add(item);
        }
        // With select, a selection at or after the new row moves down by one.
        if(select && sectionModel.selectedSection == sIdx && sectionModel.selectedRow >= rIdx) {
            sectionModel.selectedRow ++;
        }
    }

    /** Adds the given templates as header rows */
    public final void addHeaderTemplates(Vector templates) {
        // Template rows are appended after the existing header rows, and the adapter is redrawn
        // only when a view exists.
        if (templates == null) {
            return;
        }
        int count = templates.size();
        if (count <= 0) {
            return;
        }
        if (this.headerRows == null) {
            this.headerRows = new Vector(count);
        }
        for (int i = 0; i < count; i++) {
            ItemRecord row = new ItemRecord();
            row.isHeaderRow = true;
            ContainerWidget template = (ContainerWidget) templates.get(i);
            row.widgetIndex = registerWidget(template, row);
            row.widget = template;
            this.headerRows.add(row);
        }
        if (sectionModel != null) {
            sectionModel.setHeaders(this.headerRows);
        }
        if (widgetState == KONY_WIDGET_RESTORE) {
            refreshAdapter();
        }
    }

    /** Adds the given templates as footer rows */
    public final void addFooterTemplates(Vector templates) {
        if (templates == null) {
            return;
        }
        int count = templates.size();
        if (count <= 0) {
            return;
        }
        if (this.footerRows == null) {
            this.footerRows = new Vector(count);
        }
        for (int i = 0; i < count; i++) {
            ItemRecord row = new ItemRecord();
            row.isFooterRow = true;
            ContainerWidget template = (ContainerWidget) templates.get(i);
            row.widgetIndex = registerWidget(template, row);
            row.widget = template;
            this.footerRows.add(row);
        }
        if (sectionModel != null) {
            sectionModel.setFooters(this.footerRows);
        }
        if (widgetState == KONY_WIDGET_RESTORE) {
            refreshAdapter();
        }
    }

    @Override
    public final void addAll(LuaTable data, Object rowAttr) {
        // Before the view exists, the new entries are appended to the stored data table, and
        // mixing sectioned and flat formats throws. Afterwards the format may change only while no
        // sections exist.
        changeMode = 0;
        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + toString(), 9999);
        }
        if (viewState == STATE_INIT && sections.size() == 0) {
            Object dataObj = super.getTable(dataKey);
            LuaTable rowModel;
            if (dataObj != LuaNil.nil) {
                rowModel = (LuaTable) dataObj;
            } else {
                rowModel = new LuaTable();
            }
            Vector rows = rowModel.list;
            Vector newRows = data.list;
            if (newRows.size() == 0) {
                return;
            }
            if (rows.size() != 0 && isSectionAt(rows, 0) != isSectionAt(newRows, 0)) {
                throw new LuaError("The format of data set for SegmentedUI2 having id '"
                        + super.getTable(ATTR_WIDGET_ID)
                        + "' through addAll() is not in sync with the format of existing data", 9999);
            }
            rows.addAll(newRows);
            super.setTable(dataKey, rowModel);
        } else {
            Vector newRows = data.list;
            if (newRows.size() > 0) {
                collectTemplateWidgets();
                boolean hasSections = isSectionAt(newRows, 0);
                LuaTable attrArg = null;
                if (rowAttr != null) {
                    if (!(rowAttr instanceof LuaTable)) {
                        throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                    }
                    attrArg = (LuaTable) rowAttr;
                }
                // True when the new data has the same format as the model.
                if (sectionModel.hasSectionHeaders && hasSections || !sectionModel.hasSectionHeaders && !hasSections) {
                    appendData(newRows, attrArg);
                    return;
                }
                if (sections.size() != 0) {
                    throw new LuaError("The format of data set for SegmentedUI2 having id '"
                            + super.getTable(ATTR_WIDGET_ID)
                            + "' through addAll() is not in sync with the format of existing data", 9999);
                }
                sectionModel.hasSectionHeaders = hasSections;
                appendData(newRows, attrArg);
            }
        }
    }

    @Override
    public final void addDataAt(LuaTable newRow, int rowIndex, int sectionIndex, Object rowAttr) {
        changeMode = 0;
        // Indices that are negative after conversion are ignored.
        int row = StreamUtil.toIndex(rowIndex, 0);
        if (row < 0) {
            return;
        }
        int section = StreamUtil.toIndex(sectionIndex, 0);
        if (section < 0) {
            return;
        }
        // With no stored data, the row becomes the first entry of a new flat data table, whatever
        // indices were given.
        if (viewState == STATE_INIT && sections.size() == 0) {
            Object dataObj = super.getTable(dataKey);
            if (dataObj == LuaNil.nil) {
                LuaTable rowModel = new LuaTable();
                rowModel.add(newRow);
                super.setTable(dataKey, rowModel);
            } else {
                LuaTable rowModel = (LuaTable) dataObj;
                Vector rows = rowModel.list;
                // Stored sectioned data takes the row into the given section's row list, appending
                // past its end; stored flat data accepts only section 0.
                if (isSectionAt(rows, 0)) {
                    if (rows.size() <= section) {
                        Log.e("LuaRecyclerSegUI",
                                "Invalid section index " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
                        return;
                    }
                    Vector sectionRows = ((LuaTable) ((LuaTable) rows.get(section)).list.get(1)).list;
                    if (sectionRows.size() <= row) {
                        sectionRows.add(newRow);
                    } else {
                        sectionRows.add(row, newRow);
                    }
                } else {
                    if (section != 0) {
                        Log.e("LuaRecyclerSegUI",
                                "Invalid section index " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
                        return;
                    }
                    if (rows.size() <= row) {
                        rows.add(newRow);
                    } else {
                        rows.add(row, newRow);
                    }
                }
                super.setTable(dataKey, rowModel);
            }
        } else {
            LuaTable attrArg;
            if (rowAttr != null) {
                if (!(rowAttr instanceof LuaTable)) {
                    throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                }
                attrArg = (LuaTable) rowAttr;
            } else {
                attrArg = null;
            }
            collectTemplateWidgets();
            // Initialize sections in case there is no sections
            if (sections.size() == 0) {
                // The live path makes an empty flat section when none exists.
                Section newSection = new Section();
                newSection.items = new Vector();
                sections.add(newSection);
                sectionModel.hasSectionHeaders = false;
            }
            // A section outside the model is ignored, and a row past the section's end is clamped
            // so the row is appended.
            if (section < sections.size()) {
                int rowCount = ((Section) sections.get(section)).items.size();
                if (row >= rowCount) {
                    row = rowCount;
                }
                insertRowAt(newRow, row, section, attrArg, true);
                if (widgetState == KONY_WIDGET_RESTORE) {
                    if (!sectionModel.hasSectionHeaders && ((LinearLayoutManager) mLayoutManager)
                            .findFirstCompletelyVisibleItemPosition() == 0) {
                        ((LinearLayoutManager) mLayoutManager)
                                .scrollToPositionWithOffset(0, divider.getDividerHeight());
                    }
                    adapter.notifyRowInserted(section, row, 1);
                }
            }
        }
    }

    @Override
    public final void addSectionAt(LuaTable sectionData, int sectionIndex, Object rowAttr) {
        changeMode = 0;
        // select true shifts the selected section when the new sections go in before it.
        insertSectionsAt(sectionData, sectionIndex, rowAttr, true);
    }

    @Override
    public final void removeAll(Object rowAttr) {
        changeMode = 1;
        // clearRows reports the removed data range itself; refreshAdapter then redraws every
        // remaining position.
        clearRows(rowAttr);
        if (widgetState == KONY_WIDGET_RESTORE) {
            refreshAdapter();
        }
    }

    @Override
    public final void removeAt(int rowIndex, int sectionIndex, Object rowAttr) {
        changeMode = 1;
        int row = StreamUtil.toIndex(rowIndex, 0);
        if (row < 0) {
            return;
        }
        int section = StreamUtil.toIndex(sectionIndex, 0);
        if (section < 0) {
            return;
        }
        // Before the view exists the row is removed from the stored data table, and invalid
        // indices are logged rather than thrown.
        if (viewState == STATE_INIT && sections.size() == 0) {
            Object dataObj = super.getTable(dataKey);
            if (dataObj != LuaNil.nil) {
                LuaTable rowModel = (LuaTable) dataObj;
                Vector rows = rowModel.list;
                if (isSectionAt(rows, 0)) {
                    if (rows.size() <= section) {
                        Log.e("LuaRecyclerSegUI",
                                "Invalid section index " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
                        return;
                    }
                    Vector sectionRows = ((LuaTable) ((LuaTable) rows.get(section)).list.get(1)).list;
                    if (sectionRows.size() <= row) {
                        Log.e("LuaRecyclerSegUI", "Invalid index to remove row at: " + row + " in  section " + section
                                + " in segment " + super.getTable(ATTR_WIDGET_ID));
                        return;
                    }
                    sectionRows.remove(row);
                } else {
                    if (section != 0) {
                        Log.e("LuaRecyclerSegUI",
                                "Invalid section index " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
                        return;
                    }
                    if (rows.size() <= row) {
                        Log.e("LuaRecyclerSegUI", "Invalid index to remove row at: " + row + " in  section " + section
                                + " in segment " + super.getTable(ATTR_WIDGET_ID));
                        return;
                    }
                    rows.remove(row);
                }
                super.setTable(dataKey, rowModel);
            }
            return;
        }
        LuaTable attrArg = null;
        if (rowAttr != null) {
            if (!(rowAttr instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
            attrArg = (LuaTable) rowAttr;
        }
        if (section < sections.size()) {
            // Only a real removal reports its position to the adapter.
            int position = removeRowAt(row, section, attrArg, true);
            if (widgetState == KONY_WIDGET_RESTORE && position >= 0) {
                adapter.notifyRangeRemoved(position, 1);
            }
        }
    }

    @Override
    public final void setData(LuaTable data, Object rowAttr) {
        changeMode = 2;
        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + toString(), 9999);
        }
        // Before the view exists the table is only stored; getWidget calls setData again with it.
        if (viewState == STATE_INIT && sections.size() == 0) {
            super.setTable(dataKey, data);
            return;
        }
        LuaTable attrArg = null;
        clearRows(null);
        if (data != null) {
            Vector rows = data.list;
            if (rows.size() <= 0) {
                return;
            }
            // The first non-empty entry decides whether the whole data set is sectioned.
            sectionModel.hasSectionHeaders = isSectionAt(rows, 0);
            collectTemplateWidgets();
            if (rowAttr != null) {
                if (!(rowAttr instanceof LuaTable)) {
                    throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                }
                attrArg = (LuaTable) rowAttr;
            }
            appendData(rows, attrArg);
        }
        // Stored data becomes nil so getTable rebuilds it from the model.
        super.setTable(dataKey, LuaNil.nil);
    }

    @Override
    public final void removeSectionAt(int sectionIndex, Object rowAttr) {
        changeMode = 1;
        // updateSel true makes the removal clear or shift the selected section.
        removeSection(sectionIndex, rowAttr, true);
    }

    @Override
    public final void setDataAt(LuaTable rowData, int rowIndex, int sectionIndex, Object rowAttr) {
        changeMode = 2;
        int row = StreamUtil.toIndex(rowIndex, 0);
        if (row < 0) {
            return;
        }
        collectTemplateWidgets();
        int section = StreamUtil.toIndex(sectionIndex, 0);
        if (section < 0) {
            return;
        }
        // Before the view exists the row is replaced inside the stored data table, and invalid
        // indices are logged.
        if (viewState == STATE_INIT && sections.size() == 0) {
            Object dataObj = super.getTable(dataKey);
            if (dataObj != LuaNil.nil) {
                LuaTable rowModel = (LuaTable) dataObj;
                Vector rows = rowModel.list;
                if (isSectionAt(rows, 0)) {
                    if (rows.size() <= section) {
                        Log.e("LuaRecyclerSegUI", "Invalid section index " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
                        return;
                    }
                    Vector sectionRows = ((LuaTable) ((LuaTable) rows.get(section)).list.get(1)).list;
                    if (sectionRows.size() <= row) {
                        Log.e("LuaRecyclerSegUI", "Invalid row index to set data at " + row + " in section " + section
                                + " in segment " + super.getTable(ATTR_WIDGET_ID));
                        return;
                    }
                    sectionRows.set(row, rowData);
                } else {
                    if (section != 0) {
                        Log.e("LuaRecyclerSegUI",
                                "Invalid section index " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
                        return;
                    }
                    if (rows.size() <= row) {
                        Log.e("LuaRecyclerSegUI", "Invalid row index to set data at " + row + " in section " + section
                                + " in segment " + super.getTable(ATTR_WIDGET_ID));
                        return;
                    }
                    rows.set(row, rowData);
                }
                super.setTable(dataKey, rowModel);
            }
            return;
        }
        // The data map check applies only to the live path.
        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + toString(), 9999);
        }
        LuaTable attrArg = null;
        if (rowAttr != null) {
            if (!(rowAttr instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
            attrArg = (LuaTable) rowAttr;
        }
        if (section < sections.size()) {
            replaceRowAt(rowData, row, section, attrArg);
        }
    }

    @Override
    public final void setSectionAt(LuaTable sectionData, int sectionIndex, Object rowAttr) {
        changeMode = 2;
        // Before the view exists, a section is replaced only when the stored data is sectioned and
        // the index is in range; otherwise nothing happens.
        if (viewState == STATE_INIT && sections.size() == 0) {
            Object dataObj = super.getTable(dataKey);
            if (dataObj != LuaNil.nil) {
                LuaTable rowModel = (LuaTable) dataObj;
                Vector sectionList = rowModel.list;
                Vector newSection = sectionData.list;
                // A section entry must hold exactly a header and a non-empty row table.
                if (sectionData.size() != 2) {
                    throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
                }
                Object rowsObj = newSection.get(1);
                if (!(rowsObj instanceof LuaTable) || ((LuaTable) rowsObj).list.size() <= 0) {
                    throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
                }
                if (isSectionAt(sectionList, 0) && sectionList.size() > sectionIndex) {
                    sectionList.set(sectionIndex, sectionData);
                    super.setTable(dataKey, rowModel);
                }
            }
            return;
        }
        if (sectionIndex >= 0 && sectionIndex < sections.size()) {
            // Replacing a section in live flat data throws.
            if (!sectionModel.hasSectionHeaders && sections.size() > 0) {
                throw new LuaError("calling setSectionAt() on SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID)
                        + "' is invalid if it is already set with data having no sections", 9999);
            }
            LuaTable attrArg;
            if (rowAttr != null) {
                if (!(rowAttr instanceof LuaTable)) {
                    throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
                }
                attrArg = (LuaTable) rowAttr;
            } else {
                attrArg = null;
            }
            collectTemplateWidgets();
            if (sectionData.size() != 2) {
                throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
            }
            Object rowsObj = sectionData.list.get(1);
            if (!(rowsObj instanceof LuaTable) || ((LuaTable) rowsObj).list.size() <= 0) {
                throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
            }
            // insertSectionsAt expects a list of sections, so the single entry is wrapped. Removal
            // and insertion both pass false, leaving the selection indices as they are, and
            // changeMode is reset to 2 between them.
            LuaTable wrapper = new LuaTable(1, 0);
            wrapper.list.add(sectionData);
            removeSection(sectionIndex, null, false);
            changeMode = 2;
            insertSectionsAt(wrapper, sectionIndex, attrArg, false);
        }
    }

    @Override
    public final int removeRowsInRange(Object[] args) {
        // args[1] is the start row, args[2] the end row, args[3] the section and args[4] an
        // attribute table; args[0] is not read. Missing values mean start 0, every row to the end
        // and section 0, and an out-of-range section also falls back to 0.
        int argCount = args.length;
        int removed = 0;
        int startIndex;
        if (args[1] != null && args[1] != LuaNil.nil) {
            Object start = StreamUtil.valueOfType(args[1], 1);
            if (start == null) {
                return 0;
            }
            startIndex = ((Double) start).intValue();
        } else {
            startIndex = 0;
        }
        int endIndex;
        LuaTable rowAttr;
        int sectionIndex;
        if (argCount >= 3) {
            endIndex = -1;
            if (args[2] != null && args[2] != LuaNil.nil) {
                Object end = StreamUtil.valueOfType(args[2], 1);
                if (end != null) {
                    endIndex = ((Double) end).intValue();
                }
            }
            if (argCount >= 4) {
                Object section;
                if (args[3] != null && args[3] != LuaNil.nil && (section = StreamUtil.valueOfType(args[3], 1)) != null) {
                    sectionIndex = ((Double) section).intValue();
                } else {
                    sectionIndex = 0;
                }
                if (argCount == 5) {
                    if (args[4] == null || !(args[4] instanceof LuaTable)) {
                        throw new LuaError("Invalid type of arguments to Segment removeRowsInRange() method", 11001);
                    }
                    rowAttr = (LuaTable) args[4];
                } else {
                    rowAttr = null;
                }
            } else {
                sectionIndex = 0;
                rowAttr = null;
            }
        } else {
            sectionIndex = 0;
            endIndex = 0;
            rowAttr = null;
        }
        if (sections == null) {
            return 0;
        }
        if (sectionIndex > sections.size() - 1 || sectionIndex < 0) {
            sectionIndex = 0;
        }
        Vector rows = ((Section) sections.elementAt(sectionIndex)).items;
        int rowCount = rows.size();
        if (argCount < 3 || endIndex < 0) {
            endIndex = rowCount;
        }
        if (startIndex >= 0 && startIndex < rowCount && startIndex <= endIndex) {
            // Example with ten rows and start 2: end 4 removes rows 2 to 4, while end 9 (the last
            // row) and end 10 both become 10, so removeRows stops at the last row either way.
            // removeRows widens its inclusive end by one.
            int lastIndex = endIndex <= rowCount && endIndex != rowCount - 1 ? endIndex : rowCount;
            changeMode = 1;
            removed = removeRows(rows, startIndex, lastIndex, sectionIndex, rowAttr);
        }
        return removed;
    }

    private RowViewHolder findViewHolder(int section, int row) {
        // The record's view carries its holder as a tag; a holder already rebound to another
        // position gives null.
        int position = sectionModel.flatIndex(section, row);
        if(position < 0) {
            return null;
        }
        RowViewHolder holder = null;
        ItemRecord rec = sectionModel.getItem(position);
        if(rec != null && rec.itemView != null) {
            holder = (RowViewHolder) rec.itemView.getTag();
            if (holder.getAdapterPosition() != position) {
                return null;
            }
        }
        return holder;
    }

    /**
     * Collects the holders of the currently bound rows given in the rows table.
     */
    private void collectHolders(LuaTable rows, Vector holders) {
        int rowCount = rows.list.size();
        for(int idx = 0; idx < rowCount; idx ++) {
            Object rowObj = rows.list.get(idx);
            if(rowObj instanceof LuaTable) {
                LuaTable rowInfo = (LuaTable)rowObj;
                // Row entries without a numeric sectionIndex are skipped.
                Object sidx = StreamUtil.valueOfType(rowInfo.getTable(sectionIndexKey), 1);
                int sectionPos = sidx != null ? ((Double)sidx).intValue() : -1;
                sidx = StreamUtil.valueOfType(rowInfo.getTable(rowIndexKey), 1);
                int rowPos = sidx != null ? ((Double)sidx).intValue() : -1;

                if(sectionPos != -1){
                    RowViewHolder holder = findViewHolder(sectionPos, rowPos);
                    // A row listed twice is animated once; only FlexContainerWidget rows with a view
                    // qualify.
                    if(holder != null && !holders.contains(holder) && holder.hostWidget instanceof FlexContainerWidget && holder.itemView != null){
                        holders.add(holder);
                    }
                }
            }
        }
    }

    /**
     * Collects the child widgets with the given ids of the currently bound rows given in the rows table.
     */
    private void collectChildWidgets(LuaTable rows, LuaTable widgetTuple, Vector widgetsToAnimate) {
        int rowCount = rows.list.size();
        for(int idx = 0; idx < rowCount; idx ++) {
            Object rowObj = rows.list.get(idx);
            if(rowObj instanceof LuaTable) {
                LuaTable rowInfo = (LuaTable)rowObj;
                Object sidx = StreamUtil.valueOfType(rowInfo.getTable(sectionIndexKey), 1);
                int sectionPos = sidx != null ? ((Double)sidx).intValue() : -1;
                sidx = StreamUtil.valueOfType(rowInfo.getTable(rowIndexKey), 1);
                int rowPos = sidx != null ? ((Double)sidx).intValue() : -1;
                if(sectionPos == -1 || rowPos == -1){
                    //invalid row information
                    continue;
                }
                RowViewHolder holder = findViewHolder(sectionPos, rowPos);
                if(holder != null){
                    for(int j = 0, wDimenCnt = widgetTuple.list.size(); j < wDimenCnt; j ++){
                        Object childId = StreamUtil.valueOfType(widgetTuple.list.get(j), 2);
                        if(childId != null){
                            LuaWidget wid = holder.hostWidget.getChildWidget((String)childId);
                            // Only children under a flex parent, or flex containers themselves,
                            // are animated, and only while their row has a view.
                            if(wid != null && holder.itemView != null
                                    && (wid.isParentTypeFlex() || wid instanceof FlexContainerWidget)) {
                                widgetsToAnimate.add(wid);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void animateRows(Object animList[]) {
        // animList[1] is the config. Rows come from contextKey or rowsKey, each entry giving
        // sectionIndex and rowIndex. With widget ids, the holders vector collects child widgets
        // instead of row holders.
        Object obj = animList[1];
        if(obj == null || !(obj instanceof LuaTable)){
            throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
        }

        LuaTable config = (LuaTable)obj;
        obj = config.getTable(contextKey);
        if(obj == LuaNil.nil){
            obj = config.getTable(rowsKey);
            if(obj == LuaNil.nil){
                throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
            }
        }
        if(!(obj instanceof LuaTable)){
            throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
        }

        LuaTable rows = (LuaTable)obj;
        if(rows.list.size() <= 0) {
            return;
        }
        Vector holders = new Vector();

        Object widgetsInfo = config.getTable(widgetsKey);
        if(widgetsInfo != LuaNil.nil) {
            if(!(widgetsInfo instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
            }
            LuaTable widgetsToAnimate = (LuaTable)widgetsInfo;
            if(widgetsToAnimate.list.size() > 0) {
                collectChildWidgets(rows, widgetsToAnimate, holders);
            } else {
                collectHolders(rows, holders);
            }
        } else {
            // No widgets key, check for a single widgetID key
            widgetsInfo = config.getTable(widgetIDKey);
            if(widgetsInfo != LuaNil.nil) {
                Object widgetId = StreamUtil.valueOfType(widgetsInfo, 2);
                if(widgetId == null){
                    throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
                }
                LuaTable widgetsToAnimate = new LuaTable();
                widgetsToAnimate.add((String)widgetId);
                collectChildWidgets(rows, widgetsToAnimate, holders);
            } else {
                collectHolders(rows, holders);
            }
        }
        // Animation runs only when something matched, after refreshAnimations has made sure an
        // AnimationHost exists.
        if(holders.size() > 0) {
            refreshAnimations(null, null);
            if (animationHost != null) {
                AnimationHost.animateRows(holders, config);
            }
        }
    }

    /**
     * Add a row at the specified index with respect to all the rows in segment(not within a section)
     */
    @Override
    public final void addDataAt(LuaTable newRow, int index) {
        // The row must be a keyed table with no list part. Before the view exists this call does
        // nothing.
        if(newRow.list.size() > 0){
            throw new LuaError("While calling addDataAt() on segmentedUI2 having id '"
                    + super.getTable(ATTR_WIDGET_ID)
                    + "', the data parameter should contain only rows & no section information", 9999);
        }
        //throw an error if the widgetDataMap is not set
        if (widgetDataMap == null ||  widgetDataMap.map.size() == 0) {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + this.toString(), 9999);
        }
        index = StreamUtil.toIndex(index, 0);
        if(index < 0){
            return;
        }
        collectTemplateWidgets();
        if(viewState == STATE_INIT && sections.size() == 0){
            return;
        }
        // Initialize sections in case there is no sections
        if(sections.size() == 0){
            Section section = new Section();
            section.items = new Vector();
            sections.add(section);
            sectionModel.hasSectionHeaders = false;
        }
        int cSection;
        int cRow;
        // A flat index past all rows appends at the end of the last section.
        int[] sectionAndRow = sectionModel.sectionOf(index);
        if(sectionAndRow != null){
            cSection = sectionAndRow[0];
            cRow = sectionAndRow[1];
        } else {
            cSection = sections.size() - 1;
            cRow = ((Section)sections.get(cSection)).items.size();
        }
        this.addDataAt(newRow, cRow, cSection, null);
    }

    /**
     * Replace the row at the specified index with respect to all the rows in segment.
     */
    @Override
    public final void setDataAt(LuaTable rowData, int index) {
        if(viewState == STATE_INIT && sections.size() == 0){
            return;
        }
        index = StreamUtil.toIndex(index, 0);
        if(index < 0){
            return;
        }
        collectTemplateWidgets();
        int[] sectionAndRow = sectionModel.sectionOf(index);
        // A flat index that maps to no row is ignored.
        if(sectionAndRow != null){
            int cSection = sectionAndRow[0];
            this.setDataAt(rowData, sectionAndRow[1], cSection, null);
        }
    }

    /**
     * Remove the row at the specified index with respect to all the rows in segment.
     */
    @Override
    public final void removeAt(int index) {
        if(viewState == STATE_INIT && sections.size() == 0){
            return;
        }
        index = StreamUtil.toIndex(index, 0);
        if(index < 0){
            return;
        }
        int[] sectionAndRow = sectionModel.sectionOf(index);
        if(sectionAndRow != null){
            int cSection = sectionAndRow[0];
            this.removeAt(sectionAndRow[1], cSection, null);
        }
    }

    /** Stores the animation properties of an add, remove or update on a flex row */
    private void recordAnimation(ItemRecord node, LuaTable properties) {
        // Only FlexContainerWidget rows with an attribute table record animation data. changeMode 0
        // stores addAnimationData, 1 stores removeAnimationData and 2 stores replaceAnimationData, mirrored on a bound holder.
        if (node.widget instanceof FlexContainerWidget && properties != null) {
            RowViewHolder holder = null;
            if (node.itemView != null) {
                holder = (RowViewHolder) node.itemView.getTag();
            }
            if(changeMode == 0){
                node.changeType = 0;
                node.addAnimationData = properties;
                if(holder != null) {
                    holder.addAnimationData = node.addAnimationData;
                }
            }else if(changeMode == 1){
                node.changeType = 1;
                node.removeAnimationData = properties;
                if(holder != null) {
                    holder.removeAnimationData = node.removeAnimationData;
                    // The row's section and row are captured while the holder still has its
                    // adapter position, for use after the row is gone.
                    if(holder.positionInfo == null) {
                        LuaTable attrInfo = new LuaTable();
                        int idx = holder.getAdapterPosition();
                        int[] cIndices = sectionModel.positionToPath(idx);
                        if(cIndices != null && cIndices.length > 0) {
                            attrInfo.setTable(sectionIndexKey, new Double(cIndices[0]));
                            attrInfo.setTable(rowIndexKey, new Double(cIndices[1]));
                            holder.positionInfo = attrInfo;
                        }
                    }
                }
            }else if(changeMode == 2){
                node.changeType = 2;
                node.replaceAnimationData = properties;
                if(holder != null) {
                    holder.replaceAnimationData = node.replaceAnimationData;
                }
            }
            if (properties != null && node != null) {
                // Without a bound holder only the host is ensured; with one, refreshAnimations
                // also decides from the record's add or remove data.
                if (holder == null) {
                    refreshAnimations(null, null);
                    return;
                }
                refreshAnimations(holder, node);
            }
        }
    }

    /** Clears the focus of the list so that no focused row is left behind */
    private void clearListFocus() {
        if (widgetState == KONY_WIDGET_RESTORE) {
            // Focus is blocked for the list's children while it is cleared, so it does not move to
            // another row, and then allowed again; the soft keyboard is hidden as well.
            View view = recyclerView.findFocus();
            if (view != null) {
                recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                view.clearFocus();

                if (KonyMain.getActivityContext() != null) {
                    KonyMain.getActivityContext().hideSoftKeyboard();
                }

                recyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
        }
    }

    /**
     * Removes all rows.
     */
    private void clearRows(Object rowAttr) {
        LuaTable attrArg = null;
        if(rowAttr != null){
            if(rowAttr instanceof LuaTable){
                attrArg = (LuaTable)rowAttr;
            } else {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
        }
        this.clearListFocus();
        widgetIds.clear();
        int removedCount;
        if(sections != null && !sections.isEmpty()){
            // Subtracting header and footer rows from recount() leaves the data positions, which
            // start after the header rows. With recount() giving 12, one header and one footer
            // row, 10 positions from position 1 are reported.
            removedCount = sectionModel.recount();
            int size = sections.size();
            for(int i = 0; i < size; i ++){
                releaseSection((Section)sections.get(i), attrArg);
            }
            sections.clear();
            sectionModel.selectedItem = null;
            sectionModel.selectedSection = -1;
            sectionModel.selectedRow = -1;
            // The stored focused index is cleared together with the rows.
            super.setTable(focusedIndexKey, LuaNil.nil);
        }else{
            //Set the data property to nil
            super.setTable(dataKey, LuaNil.nil);
            removedCount = 0;
        }
        sectionModel.hasSectionHeaders = false;
        int pos = (headerRows != null ? headerRows.size() : 0);
        removedCount = removedCount - pos - (footerRows != null ? footerRows.size() : 0);
        if(widgetState == KONY_WIDGET_RESTORE && removedCount > 0) {
            adapter.notifyRangeRemoved(pos, removedCount);
        }
    }

    private int removeRowAt(int rIdx, int sIdx, LuaTable attrArg, boolean select){
        Vector items = ((Section)sections.get(sIdx)).items;
        int position;
        if(rIdx < items.size()){
            ItemRecord node = ((ItemSlot)items.get(rIdx)).record;
            ContainerWidget widget = node.widget;
            // A row with its own template is detached and dropped from templateWidgets.
            if (widget != null && widget != rowTemplate) {
                KonyMain.getResourceManager().detachTemplate(this, widget);
                // Removing from templates widgets since the instance is destroyed
                if(templateWidgets != null){
                    templateWidgets.remove(widget);
                }
            }
            recordAnimation(((ItemSlot)items.get(rIdx)).record, attrArg);
            position = sectionModel.flatIndex(sIdx, rIdx);
            if (widgetState == KONY_WIDGET_RESTORE) {
                int first = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
                int last = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
                // Only a visible row can hold focus. Focus inside it is cleared with descendant
                // focus blocked, and a focused TextBoxView loses its focus listener during the
                // clear so that listener does not run.
                if (position >= first && position <= last) {
                    ViewGroup treenode;
                    View focusView;
                    if (node.itemView instanceof FlexContainer) {
                        treenode = (FlexContainer) node.itemView;
                        focusView = treenode.findFocus();
                    } else if (!(node.itemView instanceof com.solvavo.api.ui.BoxView)) {
                        treenode = null;
                        focusView = null;
                    } else {
                        treenode = (com.solvavo.api.ui.BoxView) node.itemView;
                        focusView = treenode.findFocus();
                    }
                    if (focusView instanceof com.solvavo.api.ui.TextBoxView) {
                        com.solvavo.api.ui.TextBoxView edit = (com.solvavo.api.ui.TextBoxView) focusView;
                        View.OnFocusChangeListener focusListener = edit.getOnFocusChangeListener();
                        treenode.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        edit.setOnFocusChangeListener(null);
                        edit.clearFocus();
                        edit.setOnFocusChangeListener(focusListener);
                        treenode.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    } else if (focusView != null) {
                        treenode.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        focusView.clearFocus();
                        treenode.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    }
                }
            }
            Object rec = items.remove(rIdx);
            if(rec != null){
                if(sectionModel.selectedItem == ((ItemSlot) rec).record){
                    sectionModel.selectedItem = null;
                }
            }else {
                position = -1;
            }
        } else {
            position = -1;
        }
        // With select, removing the selected row clears the selection, and removing a row above it
        // moves it up by one.
        if(select && position != -1 && sectionModel.selectedSection == sIdx) {
            if (sectionModel.selectedRow == rIdx) {
                sectionModel.selectedRow = -1;
                sectionModel.selectedSection = -1;
            } else if (sectionModel.selectedRow > rIdx) {
                sectionModel.selectedRow--;
            }
        }
        return position;
    }

    private void insertSectionsAt(LuaTable sectionData, int secPos, Object rowAttr, boolean select){
        if(secPos < 0){
            return;
        }
        if(widgetDataMap == null || widgetDataMap.map.size() == 0) {
            //throw an error if the widgetDataMap is not set
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + toString(), 9999);
        }
        // Before the view exists the sections are spliced into the stored data, which must be
        // sectioned on both sides.
        if(this.viewState == STATE_INIT && sections.size() == 0){
            Object dataObj = super.getTable(dataKey);
            LuaTable rowModel;
            if(dataObj != LuaNil.nil) {
                rowModel = (LuaTable) dataObj;
            } else {
                rowModel = new LuaTable();
            }
            Vector existingSections = rowModel.list;
            Vector newSections = sectionData.list;
            if(newSections.size() != 0){
                if(existingSections.size() != 0 && (!isSectionAt(existingSections, 0) || !isSectionAt(newSections, 0))) {
                    throw new LuaError("calling addSectionAt() on SegmentedUI2 having id '"
                            + super.getTable(ATTR_WIDGET_ID)
                            + "' is invalid if it is already set with data having no sections",
                            9999);
                }
                if(existingSections.size() <= secPos){
                    existingSections.addAll(newSections);
                }else{
                    existingSections.addAll(secPos, newSections);
                }
                super.setTable(dataKey, rowModel);
            }
            return;
        }
        // Sections cannot be added to live flat data; adding to an empty model switches it to
        // sectioned.
        if(!sectionModel.hasSectionHeaders && sections.size() > 0){
            throw new LuaError("calling addSectionAt() on SegmentedUI2 having id '"
                    + super.getTable(ATTR_WIDGET_ID)
                    + "' is invalid if it is already set with data having no sections",
                    9999);
        }
        LuaTable attrArg = null;
        if(rowAttr != null) {
            if(!(rowAttr instanceof LuaTable)){
                throw new LuaError("Invalid type of arguments to Segment addSectionAt() method", 11001);
            }
            attrArg = (LuaTable)rowAttr;
        }
        collectTemplateWidgets();
        sectionModel.hasSectionHeaders = true;
        // initCount marks where this insertion's templates begin in templateWidgets.
        int initCount = templateWidgets != null ? templateWidgets.size() : 0;
        this.insertSections(sectionData.list, secPos, attrArg);
        // Attach only the templates added by this call
        if(initCount != (templateWidgets != null ? templateWidgets.size() : 0)
                && templateWidgets != null && !templateWidgets.isEmpty()){
            StreamUtil.attachWidgets(this, new ArrayList(templateWidgets.subList(initCount, templateWidgets.size())));
        }
        // With select, a selected section at or after the insert point moves down by the number of
        // entries inserted.
        if(select && sectionModel.selectedSection >= secPos){
            sectionModel.selectedSection = sectionModel.selectedSection + sectionData.list.size();
        }
    }

    private void removeSection(int idx, Object attrInfo, boolean updateSel){
        // With updateSel, removing the selected section clears the selection, and removing an
        // earlier one shifts it up.
        if(updateSel == true) {
            if (sectionModel.selectedSection == idx) {
                sectionModel.selectedSection = -1;
                sectionModel.selectedRow = -1;
            } else if(sectionModel.selectedSection > idx) {
                sectionModel.selectedSection--;
            }
        }
        if(viewState == STATE_INIT && sections.size() == 0){
            Object dataObj = super.getTable(dataKey);
            if(dataObj != LuaNil.nil){
                LuaTable rowModel = (LuaTable)dataObj;
                Vector sectionList = rowModel.list;
                if(!isSectionAt(sectionList, 0) || rowModel.size() <= idx){
                    return;
                }
                sectionList.remove(idx);
                super.setTable(dataKey, rowModel);
            }
            return;
        }
        if(idx < 0 || idx >= sections.size()){
            //index out of bounds
            return;
        }
        LuaTable attrArg;
        if(attrInfo != null) {
            if(!(attrInfo instanceof LuaTable)){
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
            attrArg = (LuaTable)attrInfo;
        } else {
            attrArg = null;
        }
        this.clearListFocus();
        // The header position is read before the section goes; the removed range is its rows plus
        // that one header position.
        int position = sectionModel.flatIndex(idx, -1);
        Section section = (Section) sections.get(idx);
        releaseSection(section, attrArg);
        ContainerWidget widget = section.header != null ? section.header.widget : null;
        ArrayList params;
        // A header with its own template is detached and dropped from templateWidgets.
        if (widget != null && widget != sectionHeaderTemplate) {
            params = new ArrayList();
            params.add(widget);
            // Removing from list of templates since the instance is destroyed
            if(templateWidgets != null){
                templateWidgets.remove(widget);
            }
        } else {
            params = null;
        }
        if(params != null){
            StreamUtil.detachWidgets(this, params);
        }
        if(sectionModel.selectionBehavior == 1 && SectionModel.indexOfItem(section.items, sectionModel.selectedItem) != -1){
            sectionModel.selectedItem = null;
        }
        sections.remove(idx);
        if (widgetState == KONY_WIDGET_RESTORE) {
            adapter.notifyRangeRemoved(position, section.items.size() + 1); // +1 for the section header
        }
    }

    /**
     * Returns the section and row index of the first visible row.
     */
    @Override
    public final LuaTable getFirstVisibleRow() {
        if (this.widgetState == KONY_WIDGET_BACKUP) {
            return null;
        }
        LuaTable info = null;
        if(mLayoutManager != null) {
            int pos = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
            // skip the pull to refresh row
            if(this.hasPullHandler && pos == 0){
                pos++;
            }
            int[] attrInfo = null;
            if(pos != -1){
                attrInfo = sectionModel.positionToPath(pos);
            }
            if(attrInfo != null){
                info = new LuaTable(2, 0);
                info.setTable(sectionIndexKey, StreamUtil.toLuaNumber(attrInfo[0]));
                // A section header position has row -1, so only sectionIndex is set.
                if(attrInfo[1] != -1) {
                    info.setTable(rowIndexKey, StreamUtil.toLuaNumber(attrInfo[1]));
                }
            }
        }
        return info;
    }

    /**
     * Returns the section and row index of the last visible row.
     */
    @Override
    public final LuaTable getLastVisibleRow() {
        if (this.widgetState == KONY_WIDGET_BACKUP) {
            return null;
        }
        LuaTable info = null;
        if(mLayoutManager != null) {
            int pos = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
            //skip the push to refresh row
            if(this.hasPushHandler && pos == ((LinearLayoutManager) mLayoutManager).getItemCount() - 1){
                pos--;
            }
            int[] attrInfo = null;
            if(pos != -1){
                attrInfo = sectionModel.positionToPath(pos);
            }
            if(attrInfo != null){
                info = new LuaTable(2, 0);
                info.setTable(sectionIndexKey, StreamUtil.toLuaNumber(attrInfo[0]));
                if(attrInfo[1] != -1) {
                    info.setTable(rowIndexKey, StreamUtil.toLuaNumber(attrInfo[1]));
                }
            }
        }
        return info;
    }

    @Override
    public final void setAnimations(Object[] args) {
        // Expects exactly two arguments, the second a non-empty keyed table; the error codes 100,
        // 101 and 102 tell the failures apart.
        if (args.length != 2) {
            throw new LuaError("Invalid number of arguments to Segment setAnimations method", 101);
        }
        if (!(args[1] instanceof LuaTable)) {
            throw new LuaError("Invalid type of argument to Segment setAnimations method", 100);
        }
        LuaTable animations = (LuaTable) args[1];
        if (animations.hashSize() <= 0) {
            throw new LuaError("Invalid input of argument to Segment setAnimations method", 102);
        }
        Object animation = animations.getTable(visibleKey);
        if (animation != LuaNil.nil) {
            this.sectionModel.visibleAnimation = (LuaTable) animation;
        }
        animation = animations.getTable(invisibleKey);
        if (animation != LuaNil.nil) {
            this.sectionModel.invisibleAnimation = (LuaTable) animation;
        }
    }

    @Override
    public final void setVisibility(boolean isVisible) {
        // The value is stored in any state and applied to the view only when it exists.
        if (widgetState == KONY_WIDGET_RESTORE) {
            this.recyclerView.applyVisibility(toVisibility(isVisible));
        }
        super.setTable(ATTR_WIDGET_ISVISIBLE, new Boolean(isVisible));
    }

    @Override
    public final View getWidget() {
        // Builds the view once and caches it in widgetView; later calls only reapply the layout.
        if (widgetView != null) {
            return widgetView;
        }
        if (widgetState == KONY_WIDGET_BACKUP) {
            // Adapter, divider and a LinearLayoutManager come first; the item animator stays null
            // until refreshAnimations installs one.
            recyclerView = new SegmentRecyclerView(KonyMain.getActivityContext());
            adapter = new SegmentAdapter(this, sectionModel, this);
            KonyMain konyMain = KonyMain.getActivityContext();
            this.recyclerView.setAdapter(adapter);
            divider = new DividerDecoration(Color.GRAY);
            this.recyclerView.addItemDecoration(divider);

            mLayoutManager = new LinearLayoutManager(konyMain);
            mLayoutManager.setAutoMeasureEnabled(false);
            this.recyclerView.setLayoutManager(mLayoutManager);

            this.recyclerView.setItemAnimator(null);

            collectTemplateWidgets();

            //Now apply skins to the recycler view if applicable;
            Object obj = super.getTable(widgetSkinKey);
            if (obj != LuaNil.nil) {
                com.solvavo.api.ui.Skin styleObj = SkinResolver.resolve(obj);
                if (styleObj != null) {
                    this.recyclerView.setSkin(styleObj);
                }
            }
            obj = super.getTable(ATTR_WIDGET_ISVISIBLE);
            if (obj != LuaNil.nil) {
                this.recyclerView.applyVisibility(toVisibility((Boolean) obj));
            }
            obj = super.getTable(ATTR_WIDGET_MARGIN);
            if (obj != LuaNil.nil) {
                this.recyclerView.setMargins2(convertMarginsToPixels(obj, this.parentWidget));
            }
            obj = super.getTable(ATTR_WIDGET_PADDING);
            if (obj != LuaNil.nil) {
                this.recyclerView.setPadding(convertPaddingToPixels(obj, this.parentWidget));
            }
            obj = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE);
            if (obj != LuaNil.nil) {
                Object val = StreamUtil.valueOfType(obj, 1);
                if (val != null) {
                    this.containerHeightReference = ((Double)val).intValue();
                }
            }
            obj = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT);
            if (obj != LuaNil.nil) {
                Object val = StreamUtil.valueOfType(obj, 1);
                if (val != null) {
                    this.containerHeightPercent = ((Double)val).floatValue();
                    this.applyContainerHeight();
                }
            }
            // Each stored row skin is resolved into the model before any row is drawn.
            applySkinToBackground(rowSkinKey);
            applySkinToBackground(rowFocusSkinKey);
            applySkinToBackground(pressedSkinKey);
            applySkinToBackground(alternateRowSkinKey);
            applySkinToBackground(sectionHeaderSkinKey);
            Object required = super.getTable(separatorRequiredKey);
            // Separators show only when required and given a non-negative thickness. When not
            // required the divider height is 0, which also makes every scroll offset 0.
            if (required != LuaNil.nil && (Boolean)required) {
                Object sepThickObj = super.getTable(separatorThicknessKey);
                if(sepThickObj != LuaNil.nil) {
                    int sepThickness = ((Double)sepThickObj).intValue();
                    if (sepThickness >= 0) {
                        Object obj1 = super.getTable(separatorColorKey);
                        int color = obj1 != LuaNil.nil ? parseSeparatorColor((String)obj1) : parseSeparatorColor(null);

                        if (this.divider != null) {
                            this.divider.setDividerColor(color);
                            this.divider.setDividerHeight(com.solvavo.api.ui.Skin.toPixels(sepThickness));
                        }
                    }
                }
            } else if (this.divider != null) {
                this.divider.setDividerHeight(0);
            }

            obj = super.getTable(dockSectionHeadersKey);
            if (obj != LuaNil.nil) {
                this.dockSectionHeaders = (Boolean) obj;
            }
            obj = super.getTable(scrollingEventsKey);
            if(obj != LuaNil.nil) {
                // The stored scrolling events are read the same way applyProperty reads them.
                this.removeRefreshRows();
                this.readScrollEvents((LuaTable)obj);
                if(this.hasBeginHandler || this.hasEndHandler || this.hasPullHandler || this.hasPushHandler) {
                    this.recyclerView.setScrollEventListener(this.scrollListener);
                }
            }
            obj = super.getTable(pullToRefreshI18NKey);
            if(obj != LuaNil.nil) {
                String pullText = obj instanceof String ? (String) obj : null;
                this.recyclerView.setPullToRefreshText(pullText);
            }
            obj = super.getTable(releaseToPullRefreshI18NKey);
            if(obj != LuaNil.nil) {
                String pullText = obj instanceof String ? (String) obj : null;
                this.recyclerView.setReleaseToPullRefreshText(pullText);
            }
            obj = super.getTable(pushToRefreshI18NKey);
            if(obj != LuaNil.nil) {
                String pullText = obj instanceof String ? (String) obj : null;
                this.recyclerView.setPushToRefreshText(pullText);
            }
            obj = super.getTable(releaseToPushRefreshI18NKey);
            if(obj != LuaNil.nil) {
                String pullText = obj instanceof String ? (String) obj : null;
                this.recyclerView.setReleaseToPushRefreshText(pullText);
            }
            obj = super.getTable(pullToRefreshSkinKey);
            if(obj != LuaNil.nil) {
                com.solvavo.api.ui.Skin pullSkin = SkinResolver.resolve(obj);
                if (pullSkin != null) {
                    this.recyclerView.setPullToRefreshSkin(pullSkin);
                }
            }
            obj = super.getTable(pushToRefreshSkinKey);
            if(obj != LuaNil.nil) {
                com.solvavo.api.ui.Skin pushSkin = SkinResolver.resolve(obj);
                if(pushSkin != null) {
                    this.recyclerView.setPushToRefreshSkin(pushSkin);
                }
            }
            //to register scroll events
            if (super.getTable(onScrollStartKey) != LuaNil.nil || super.getTable(onScrollingKey) != LuaNil.nil ||
                    super.getTable(onScrollTouchReleasedKey) != LuaNil.nil || super.getTable(onScrollEndKey) != LuaNil.nil) {
                recyclerView.setScrollEventsWidget(this);
            }
            obj = super.getTable(enableReorderingKey);
            if(obj!=LuaNil.nil) {
                obj = StreamUtil.toBoolean(obj);
                if(obj != null) {
                    this.setDragEnabled((Boolean) obj);
                }else {
                    this.setDragEnabled(false);
                }
            }
            obj = super.getTable(onDragCompletedKey);
            if(obj!=LuaNil.nil){
                if (obj instanceof Function){
                    dragCompletedFunction = obj;
                }
                else{
                    dragCompletedFunction = null;
                }
            }

            obj = super.getTable(dynamicImageLoadingKey);
            if(obj!=LuaNil.nil) {
                obj = StreamUtil.toBoolean(obj);
                if (obj != null) {
                    this.recyclerView.dynamicImageLoading = (Boolean)obj;
                }else {
                    this.recyclerView.dynamicImageLoading = false;
                }
            }
            // The state switches before header rows and data are built, so the calls below take
            // their live paths and notify the adapter.
            widgetState = KONY_WIDGET_RESTORE;
            viewState = STATE_ACTIVE;
            if (this.scrollListener != null && this.scrollListener.isVerticalBounce()) {
                addHeaderRowFromView();
            }
            if (this.scrollListener != null && this.scrollListener.isHorizontalBounce()) {
                addFooterRowFromView();
            }
            if (this.dockSectionHeaders && this.headerRows != null && this.headerRows.size() > 0) {
                this.recyclerView.setHeaderCount(this.headerRows.size());
            }
            int sCount = sections != null ? sections.size() : 0;
            // With no sections yet, the stored data is built through setData; otherwise the
            // existing rows are redrawn and the selected row scrolled into view.
            if(sCount == 0 && (obj = super.getTable(dataKey)) != LuaNil.nil){
                setData((LuaTable)obj, null);
            }else {
                this.refreshAdapter();
                if(sectionModel.selectedSection != -1 && sectionModel.selectedRow != -1){
                    int position = sectionModel.flatIndex(sectionModel.selectedSection, sectionModel.selectedRow);
                    if (position != -1 && mLayoutManager != null) {
                        ((LinearLayoutManager) mLayoutManager).scrollToPositionWithOffset(position, divider.getDividerHeight());
                    }
                }
            }
            if (this.sectionModel.hasSectionHeaders && this.dockSectionHeaders) {
                this.attachSectionHeaders();
            }
            //Apply any stored selections
            if ((obj = super.getTable(selectedRowIndexKey)) != LuaNil.nil) {
                // Stored selections are applied only after rows exist, so their indices can be
                // checked against the sections.
                this.applySelectedIndex(obj, selectedRowIndexKey);
            }
            if((obj = super.getTable(contentOffsetKey)) != LuaNil.nil) {
                this.setContentOffset((LuaTable)obj);
            }
            if ((obj = super.getTable(selectedRowIndicesKey)) != LuaNil.nil) {
                this.setSelectedIndices(obj != LuaNil.nil ? (LuaTable)obj : null, selectedRowIndicesKey);
            }
            if ((obj = super.getTable(focusedIndexKey)) != LuaNil.nil) {
                this.applySelectedIndex(obj, focusedIndexKey);
            }
            if ((obj = super.getTable(selectedIndexKey)) != LuaNil.nil) {
                this.setSelectedIndex(obj != LuaNil.nil ? (LuaTable)obj : null, selectedIndexKey);
            }
            if ((obj = super.getTable(selectedIndicesKey)) != LuaNil.nil) {
                if(sectionModel.selectionBehavior != 0 && sectionModel.selectionBehavior != 1) {
                    setSelectedIndices(obj != LuaNil.nil ? (LuaTable) obj : null, selectedIndicesKey);
                }else{
                    setSelectedIndex(obj != LuaNil.nil ? (LuaTable) obj : null, selectedIndicesKey);
                }
            }
            refreshAdapter();
            this.setWidgetEvents();
            //check for autogrow and enable custom layout manager
            obj = super.getTable(ATTR_WIDGET_HEIGHT);
            // A stored height whose parsed dimension differs from the constant tested here keeps
            // autogrow off; otherwise autogrow mode decides the layout manager.
            if (obj != LuaNil.nil && LayoutUnits.parseDimension(obj) != 9221120237041090560L) {
                setCustomLayout(false);
            } else {
                applyAutogrow();
            }
            if(KonyMain.widgetIdsOnViews) {
                setWidgetID(recyclerView);
            }
        }
        this.recyclerView.applyLayout();
        widgetView = this.recyclerView;
        return widgetView;
    }

    /**
     * Obtain the parent of this widget if there is one
     */
    @Override
    public final LuaWidget getParent() {
        return parentWidget;
    }

    @Override
    public final Object getProperty(String property) {
        return super.getTable(property);
    }

    @Override
    public final Hashtable getProperties() {
        // Names and types of a few properties, keyed by the names currently in use.
        Hashtable ret = new Hashtable();
        ret.put(selectedItemsKey, "table");
        ret.put(selectedIndexKey, "number");
        ret.put(selectedIndicesKey, "table");
        ret.put(ATTR_WIDGET_SKIN, "table");
        ret.put(alternateRowSkinKey, "table");
        ret.put(rowFocusSkinKey, "table");
        ret.put(sectionHeaderSkinKey, "table");
        ret.put(contextMenuKey, "table");
        return ret;
    }

    /**
     * Returns the id of the segmentUI2 as string.
     */
    @Override
    public final String getID() {
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    @Override
    public final void handleOrientationChange(int type) {
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        // Padding and margins are converted again for the new orientation, heights are reapplied,
        // and OrientationChangeRunnable is posted to the recycler view.
        Object obj = super.getTable(ATTR_WIDGET_PADDING);
        if(obj!=null && obj!=LuaNil.nil) {
            recyclerView.setPadding(convertPaddingToPixels(obj, parentWidget));
        }
        obj = super.getTable(ATTR_WIDGET_MARGIN);
        if(obj!=null && obj!=LuaNil.nil) {
            recyclerView.setMargins2(convertMarginsToPixels(obj, parentWidget));
        }

        this.applyContainerHeight();
        setHeight();
        recyclerView.post(new OrientationChangeRunnable(this));
    }

    private WidgetEventListener createWidgetEventListener(){
        return new WidgetEventListenerImpl(this);
    }

    private DataChangeListener createDataChangeListener() {
        return new DataChangeListenerImpl(this);
    }

    private static void copyWidgetProps(LuaTable dest, LuaTable srcProps){
        // Visibility is applied after every other property. Enable maps to the set-enabled
        // attribute, the i18n label key is localized into the label, and JSNull becomes null.
        Enumeration keys = srcProps.map.keys();
        String key;
        String visibilityProperty = null;
        while(keys.hasMoreElements()){
            key = (((String)keys.nextElement())).intern();
            if(key == ATTR_WIDGET_VISIBLE || key == ATTR_WIDGET_ISVISIBLE){
                // the visibility is applied after all other properties
                visibilityProperty = key;
            }else {
                if(key == ATTR_WIDGET_ENABLE){
                    dest.setTable(ATTR_WIDGET_SET_ENABLED, srcProps.getTable(key));
                }else if(key == ATTR_WIDGET_Label_I18NKEY) {
                    //special case for i18n
                    dest.setTable(ATTR_WIDGET_LABEL, Localizer.getInstance(KonyMain.getActivityContext()).getLocalizedString(
                            new Object[] { srcProps.getTable(key) }));
                }else {
                    Object value = srcProps.getTable(key);
                    if(value == JSNull.jsNull){
                        dest.setTable(key, null);
                    }else {
                        dest.setTable(key, value);
                    }
                }
            }
        }
        if(visibilityProperty != null) {
            dest.setTable(ATTR_WIDGET_ISVISIBLE, srcProps.getTable(visibilityProperty));
        }
    }

    protected final View createHeaderView(ItemRecord model) {
        // Builds a plain text header for title sections, styled by the section header skin or by
        // default size, bold sans-serif and white text, over a blue-to-white gradient without a
        // skin.
        TextView header = new TextView(this.recyclerView.getContext());
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setText(" ");
        if (this.sectionModel.sectionHeaderSkin != null) {
            this.sectionModel.sectionHeaderSkin.applyTo(header);
        } else {
            header.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, com.solvavo.api.ui.Skin.toPixels(10));
            header.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            header.setTextColor(Color.WHITE);
        }
        if (model != null) {
            // A title header's data is taken to be the title string.
            String data = (String)model.data;
            header.setText(data);
            header.setContentDescription(contentDescription(model.accessibilityConfig, data));
        }
        GradientSkinDrawable drawable;
        if (this.sectionModel.sectionHeaderSkin != null) {
            Drawable skin = this.sectionModel.sectionHeaderSkin.toDrawable(true);
            drawable = skin instanceof GradientSkinDrawable ? (GradientSkinDrawable) skin : null;
        } else {
            drawable = new GradientSkinDrawable(180, new int[] {
                    Color.BLUE, Color.WHITE
            }, new float[] {
                    0.0F, 1.0F
            });
        }
        header.setBackgroundDrawable(drawable);
        return header;
    }

    /**
     * Bind a row with user data after insertion or update.
     *
     * @param holder Row holder, null when only the template is prepared.
     * @param rowTemplates User data of the row.
     * @param controller Template of the row.
     */
    protected final void bindWidgets(RowViewHolder holder, Hashtable rowTemplates, ContainerWidget controller) {
        ContainerWidget instance = controller;
        if (holder != null) {
            instance = holder.hostWidget;
        }
        //first set the widget listeners
        instance.setWidgetInSegUIEventListener(widgetEventListener, instance);
        // Needs widgetDataMap. Each template widget id is looked up in the row's instance, reset
        // to the template's state, given listeners and filled from the row data key mapped to it.
        Hashtable widgetDataMapTable = widgetDataMap.map;
        Iterator it = widgetIds.iterator();
        while(it.hasNext()){
            String idString = (String)it.next();
            Object obj = instance.getTable(idString);
            if(obj == null || obj == LuaNil.nil){
                continue;
            }
            LuaTable wtable = (LuaTable) obj;
            LuaWidget wid = (LuaWidget) wtable;
            if(propsByType != null){
                //reset the widget state before copying props
                Object templateObj = controller.getTable(idString);
                if(templateObj != null && (templateObj != LuaNil.nil)){
                    SegUIWidgetType wType = wid.getSegUIWidgetType();
                    if(wid.flexParams == null){
                        wid.setFlexLayoutParams();
                    }
                    FlexAligner.resetLayoutState(wid.getWidget());
                    wid.resetWidget((LuaWidget)templateObj, (HashSet)propsByType.get(wType));
                }
            }
            wid.setWidgetInSegUIEventListener(widgetEventListener, instance);
            Object dataKey = widgetDataMapTable.get(idString);
            if(dataKey != null){
                //attach data change listener for children
                if(wid.mSegUIWidgetDataChangeHolder == null && holder != null) {
                    WidgetDataChangeHolder holderData = new WidgetDataChangeHolder(holder.itemView, dataKey);
                    holderData.rowWidget = instance;
                    wid.setWidgetInSegUIDataChageListener(dataChangeListener, holderData);
                }
                boolean isSb = wtable instanceof RefreshableImageWidget;
                if(isSb && holder == null){
                    wid.setWidgetInSegUIDataChageListener(dataChangeListener, null);
                }
                obj = rowTemplates.get(dataKey);
                // A table value sets several properties; any other value sets the widget's default
                // property.
                if(obj != null && obj != LuaNil.nil){
                    if(obj instanceof LuaTable) {
                        copyWidgetProps(wtable, (LuaTable) obj);
                    }else{
                        //default property handled
                        wtable.setTable(wid.getWidgetDefaultProperty(), obj);
                    }
                    if (holder != null) {
                        boolean isRz = wtable instanceof ImageWidget;
                        // For the image named by imageIdentifier under behaviors 1 and 2, the
                        // unselected image is shown and then replaced by the selected one when the
                        // record is flagged; the row's MetaInfo keeps the image view and default
                        // image names.
                        if ((isRz || isSb) && wtable.getTable(ATTR_WIDGET_ID).equals(this.imageIdentifier)
                                && (this.sectionModel.selectionBehavior == 2 || this.sectionModel.selectionBehavior == 1)) {
                            int pos = holder.getAdapterPosition();
                            if (pos != -1) {
                                ItemRecord node = sectionModel.getItem(pos);
                                MetaInfo mi = node.metaInfo;
                                if (mi != null) {
                                    if (mi.stateWidget == null) {
                                        mi.stateWidget = isRz ? ((ImageWidget) wtable).getImageView() : ((RefreshableImageWidget) wtable).getImageView();
                                    }
                                    if (mi.unselectedStateImage == null) {
                                        mi.unselectedStateImage = (this.unselectedStateImage != null) ? (String) this.unselectedStateImage : null;
                                    }
                                    if (mi.selectedStateImage == null) {
                                        mi.selectedStateImage = (this.selectedStateImage != null) ? (String) this.selectedStateImage : null;
                                    }
                                    wtable.setTable(ImageWidget.SRC, mi.unselectedStateImage);
                                    if (node.selected) {
                                        wtable.setTable(ImageWidget.SRC, mi.selectedStateImage);
                                    }
                                }
                            }
                        }
                    }
                    //hide visible widgets that have empty data
                    if((Boolean)wtable.getTable(ATTR_WIDGET_ISVISIBLE)){
                        // A visible widget given an empty string is hidden unless it takes input.
                        if(obj.equals("") && !wid.isInputWidget()) {
                            wid.setVisibility(false);
                        }else{
                            wid.setVisibility(true);
                        }
                    }
                }else{
                    obj = new LuaTable();
                    // A mapped widget with no data in this row is hidden, except containers of
                    // type sj or ContainerWidget and input widgets. The continue also skips the BoxWidget container
                    // check and the reset-props call below.
                    if(!(wtable instanceof sj) && !(wtable instanceof ContainerWidget)
                            && (Boolean)wtable.getTable(ATTR_WIDGET_ISVISIBLE) && !wid.isInputWidget()) {
                        //hide widgets that have no data
                        wid.setVisibility(false);
                        continue;
                    }
                }
                if(obj instanceof LuaTable) {
                    updateResetPropsToSegmentWidgets(wid, (LuaTable) obj);
                }
            }
            // A BoxWidget stays visible only when it is visible itself and at least one child is.
            if(wtable instanceof com.solvavo.api.ui.BoxWidget){
                //hide containers if all it's childrens are hidden
                ContainerWidget container = (ContainerWidget) wtable;
                boolean anyChildVisible = false;
                Iterator itr = container.childWidgets.iterator();
                while(itr.hasNext()){
                    LuaWidget child = (LuaWidget)itr.next();
                    obj = StreamUtil.valueOfType(child.getTable(ATTR_WIDGET_ISVISIBLE), 0);
                    boolean childVisibility = obj != null ? ((Boolean)obj).booleanValue() : true;
                    if(childVisibility){
                        anyChildVisible = true;
                        break;
                    }
                }
                obj = StreamUtil.valueOfType(container.getTable(ATTR_WIDGET_ISVISIBLE), 0);
                boolean visible = obj != null ? ((Boolean)obj).booleanValue() : true;
                if(anyChildVisible && visible){
                    container.setVisibility(true);
                }else{
                    container.setVisibility(false);
                }
            }
        }
        String wId = (String)instance.getTable(ATTR_WIDGET_ID);
        // Finally the row container itself is reset and given the properties stored under its own
        // id in the row data.
        if(propsByType != null){
            HashSet propsForType = (HashSet)propsByType.get(instance.getSegUIWidgetType());
            if(propsForType != null){
                FlexAligner.resetLayoutState(instance.getWidget());
                instance.resetWidget(controller, propsForType);
            }
        }
        //apply props to row template
        Object obj = rowTemplates.get(wId);
        if(obj instanceof LuaTable) {
            copyWidgetProps(instance, (LuaTable) obj);
        }else{
            obj = new LuaTable();
        }
        updateResetPropsToSegmentWidgets(instance, (LuaTable) obj);
        if (instance.mSegUIWidgetDataChangeHolder == null && holder != null) {
            WidgetDataChangeHolder holderData = new WidgetDataChangeHolder(holder.itemView, wId);
            holderData.rowWidget = instance;
            instance.setWidgetInSegUIDataChageListener(dataChangeListener, holderData);
        }
    }

    private void setContentOffset(LuaTable contentOffset) {
        if (this.widgetState != KONY_WIDGET_BACKUP && recyclerView != null) {
            // offsetY is resolved against the list's measured height. Example with rows of 100 and
            // dividers of 2: offset 250 passes bottoms 102 and 204 and stops at row 2 (bottom
            // 306), whose top 204 gives a scroll offset of -46.
            int offsetY = (int) LayoutUnits.resolveSize(LayoutUnits.parseDimension(contentOffset.getTable("y")), 268435456L, recyclerView.getMeasuredHeight());
            Vector secs = this.sections;
            int[] rowAndTop = null;
            if (secs != null && !this.sections.isEmpty() && offsetY >= 0) {
                int flatCount = this.adapter.getItemCount();
                int curH = 0;
                for (int idx = 0; idx < flatCount; idx++) {
                    ItemRecord rec = sectionModel.getItem(idx);
                    if (rec != null && rec.widget != null) {
                        int rowBottom = this.measureRowHeight(rec) + this.divider.getDividerHeight() + curH;
                        if(offsetY <= rowBottom){
                            rowAndTop = new int[]{idx, curH};
                            break;
                        }
                        curH = rowBottom;
                    }
                }
            }
            if(rowAndTop != null && rowAndTop.length >= 2) {
                int yOffset = rowAndTop[1] - offsetY;
                recyclerView.post(new ScrollOffsetRunnable(this, rowAndTop, yOffset));
            }
        }
    }

    /**
     * Creates the item animator when row animations or the row display callback are in use.
     */
    private void refreshAnimations(RowViewHolder holder, ItemRecord node) {
        // Needs a view. A host is needed when there is a display callback, no specific row, an add
        // or remove animation on a flex row, or a visible animation for a holder; creating one
        // also needs SDK 14 or later.
        if ((rowDisplayCallback != null
                || holder == null && node == null
                || node != null && holder != null && holder.hostWidget instanceof FlexContainerWidget && (node.addAnimationData != null || node.removeAnimationData != null)
                || holder != null && this.sectionModel.visibleAnimation != null)
                && this.widgetState != KONY_WIDGET_BACKUP) {
            if (KonyMain.mSDKVersion >= 14 && this.animationHost == null) {
                this.animationHost = new AnimationHost(this, this.recyclerView, this.sectionModel);
                recyclerView.setItemAnimator(this.animationHost);
            }
            this.animationHost.setAnimationSpec(this.rowDisplayCallback);
        }
    }

    @Override
    public final void onWidgetAnimationEnd() {
        super.onWidgetAnimationEnd();
        if (widgetState == KONY_WIDGET_RESTORE && mLayoutManager != null) {
            // Keeps the first visible row in place across the full redraw.
            int idx = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
            refreshAdapter();
            // Restore the first visible row
            ((LinearLayoutManager) mLayoutManager).scrollToPositionWithOffset(idx, divider.getDividerHeight());
        }
    }

    @Override
    public final void setTouchListener() {
        // getWidget builds the view first if needed, and each listener is installed only once.
        if (viewTouchListener == null) {
            viewTouchListener = new TouchDispatchListener(this);
            this.getWidget().setOnTouchListener(viewTouchListener);
        }
        if(this.touchListener == null) {
            this.touchListener = new DragEventForwarder(this);
            this.recyclerView.touchListener = this.touchListener;
        }
    }

    @Override
    public final void cleanup() {
        // Nothing to release before a view exists.
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        super.cleanup();
        if (recyclerView != null) {
            recyclerView.cleanup();
            touchListener = null;
            recyclerView = null;
            animationHost = null;
            itemMoveListener = null;
            itemTouchHelper = null;
        }
        if (this.headerRows != null) {
            Iterator it = this.headerRows.iterator();
            while(it.hasNext()) {
                ItemRecord row = (ItemRecord) it.next();
                if (row.widget != null) {
                    row.widget.cleanup();
                }
            }
            headerRows.clear();
            headerRows = null;
        }
        if (this.footerRows != null) {
            Iterator it = this.footerRows.iterator();
            while(it.hasNext()) {
                ItemRecord row = (ItemRecord) it.next();
                if (row.widget != null) {
                    row.widget.cleanup();
                }
            }
            this.footerRows.clear();
            this.footerRows = null;
        }
        // widgetState is set to backup only after this check, so the adapter is released whenever
        // one exists.
        if (this.widgetState == KONY_WIDGET_RESTORE && adapter != null) {
            adapter.release();
        }
        widgetState = KONY_WIDGET_BACKUP;
    }

    @Override
    public final String toString() {
        return "SegmentedUI2: " + super.getTable(ATTR_WIDGET_ID);
    }

    /**
     * Applies the container height
     */
    @Override
    protected final void applyContainerHeight() {
        // Under a flex parent nothing is applied here.
        if(isParentTypeFlex()) {
            return;
        }
        // containerHeightReference picks the base for a percentage height in containerHeightPercent. Example for 1: parentHeight 800 and containerHeightPercent 25
        // give 200. A negative containerHeightPercent gives MATCH_PARENT only for a screen-level widget (under 1,
        // only when containerHeightPercent is exactly -1) and WRAP_CONTENT otherwise. Other containerHeightReference values leave the
        // height as it is.
        switch (this.containerHeightReference) {
            case 1:
                if (this.containerHeightPercent >= 0.0F) {
                    // Reference 1 uses parentHeight when known, otherwise the screen height.
                    int height = (parentHeight != -1) ? ((int) ((parentHeight * this.containerHeightPercent) / 100.0F)) : ((int) ((KonyMain.getActivityContext().getScreenHeight() * this.containerHeightPercent) / 100.0F));
                    this.recyclerView.setHeight(height);
                } else if (this.containerHeightPercent < 0.0F && this.screenLevelWidget && this.containerHeightPercent == -1.0F) {
                    this.recyclerView.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    this.recyclerView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                break;

            case 2:
                if (this.containerHeightPercent >= 0.0F) {
                    int hi = KonyMain.getActivityContext().getScreenWidth();
                    // Under reference 2, a parent of type BoxWidget first scales the base by its getHeightPercent().
                    hi = ((this.parentWidget instanceof com.solvavo.api.ui.BoxWidget) ? ((int) (((com.solvavo.api.ui.BoxWidget)this.parentWidget).getHeightPercent() * hi)) : hi);
                    int height = (int) ((hi * this.containerHeightPercent) / 100.0F);
                    this.recyclerView.setHeight(height);
                } else if (this.containerHeightPercent < 0.0F && this.screenLevelWidget) {
                    this.recyclerView.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    this.recyclerView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                break;

            default:
                break;
        }
    }

    /**Fire scrolling event. The event property name is passed as argument.*/
    @Override
    public final void dispatchEvent(String eventProp) {
        Object handler = super.getTable(eventProp);
        if (handler != LuaNil.nil) {
            // The handler is posted through KonyMain.getHandler(), not called here. A handler that is not a
            // Function fails the cast, and the exception is dropped.
            try {
                // The bundle passes this widget under key0 and sets hideProgress to true.
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = (Function)handler;
                Bundle b = new Bundle(1);
                b.putSerializable("key0", this);
                b.putSerializable("hideProgress", true);
                msg.setData(b);
                KonyMain.getHandler().sendMessage(msg);
            }  catch (Exception e) {}
        }
    }

    /**
     * Returns the total height of the rows before a given index
     */
    private int heightBefore(int idx){
        // Sums the measured height plus divider of each position before idx, skipping positions
        // without a template widget such as titles and refresh rows: rows of 100 and dividers of 2
        // give 306 for idx 3. An out-of-range idx gives 0.
        Vector secs = this.sections;
        if(secs == null || this.sections.isEmpty()){
            return 0;
        }
        int flatCount = this.adapter.getItemCount();
        if(idx < 0 || idx >= flatCount) {
            return 0;
        }
        int curH = 0;
        for (int i = 0; i < idx; i++) {
            ItemRecord rec = sectionModel.getItem(i);
            if(rec != null && rec.widget != null){
                curH += measureRowHeight(rec) + this.divider.getDividerHeight();
            }
        }
        return curH;
    }

    private int measureRowHeight(ItemRecord rec) {
        // A fixed-height template resolves its height attribute against the list height; an
        // autogrow template is cloned, bound to this row's data and measured instead.
        Object autogrow = rec.widget.getTable(autogrowModeKey);
        boolean isAutogrow = false;
        if (autogrow != LuaNil.nil) {
            Object mode = StreamUtil.valueOfType(autogrow, 1);
            if (mode != null && 1 == ((Double) mode).intValue()) {
                isAutogrow = true;
            }
        }
        int height;
        if(!isAutogrow){
            height = (int) LayoutUnits.resolveSize(LayoutUnits.parseDimension(rec.widget.getTable(LuaWidget.ATTR_WIDGET_HEIGHT)), 805306368L, this.recyclerView.getMeasuredHeight());
        }else{
            //Bind the row data on a copy of the template and measure it
            ContainerWidget controller = (ContainerWidget) rec.widget.cloneForRow(this);
            bindWidgets(null, ((LuaTable) rec.data).map, controller);
            View widget = controller.getWidget();
            if (widget instanceof FlexContainer) {
                FlexContainer flex = (FlexContainer) widget;
                flex.setWrapContentHeight(true);
                flex.setFixedHeightValue(this.recyclerView.getMeasuredHeight());
            }
            height = this.recyclerView.measureChildHeight(widget);
        }
        return height;
    }

    @Override
    public final boolean canPropagateChildrenToParent() {
        // The rows' widgets are not offered as children: child lookups return null.
        return false;
    }

    @Override
    public final LuaWidget getChildWidget(String id) {
        return null;
    }

    @Override
    public final ArrayList getChildWidgets() {
        return null;
    }

    @Override
    public final String getType() {
        return "SegmentUI2";
    }

    @Override
    public final int getWidth() {
        return 0;
    }

    /**
     * These setters are accepted and ignored by this widget.
     */
    @Override
    public final void setEnabled(boolean enabled) {}

    @Override
    public final void setFocus() {}

    @Override
    public final void setFontColor(Object[] args) {}

    @Override
    public final void setHeight(int height) {}

    @Override
    public final void setWeight() {}

    @Override
    public final void setWidth(int width) {}
}
