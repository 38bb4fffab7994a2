/*
 * Exercises SegmentedWidget, a RecyclerView list whose rows are bound copies of a
 * FlexContainerWidget template, both through setTable/getTable and through the library functions
 * called with seg(). Each test gets a fresh activity and a 50dp template, rowTpl, holding flxA and
 * imgSel. Row tables reach those children through widgetDataMap, which maps key a to flxA and img
 * to imgSel. show() attaches the list under the content view, and idle() drains the main looper
 * and KonyMain's handler; tests call it after each change before reading views. SectionModel and
 * RowViewHolder are read directly to check how data paths map to adapter positions.
 */
package app.image;

import static app.image.FlexContainerTest.list;
import static app.image.FlexContainerTest.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garsaza.SBISecure.OnlineOTP;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ImageWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SegmentedWidgetTest {
    private static final String SEG = "kony.ui.SegmentedUI2";
    private OnlineOTP activity;
    /**
     * Built fresh for each test by start(), so templates changed in one test do not carry into
     * another.
     */
    private FlexContainerWidget template;
    /**
     * Arguments of every recorder or named() call, in call order; the tests index into it by call
     * number.
     */
    private final List<Object[]> calls = new ArrayList<>();

    @Before
    public void start() {
        // Builds the activity from the package's own launch intent rather than a bare intent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.garsaza.SBISecure");
        activity = Robolectric.buildActivity(OnlineOTP.class, launch).setup().get();
        template = container("rowTpl", "50dp");
        // Adds flxA and imgSel through the FlexContainer add function, so they become the template
        // children that widgetDataMap names.
        KonyJSVM.call("kony.ui.FlexContainer", "add", template, container("flxA", "100%"),
                new ImageWidget(table("id", "imgSel", "isVisible", true), null, null));
    }

    static FlexContainerWidget container(String id, String height) {
        // Every container is visible and full width; only id and height vary.
        return new FlexContainerWidget(table("id", id, "isVisible", true, "width", "100%", "height", height), null, null);
    }

    /** A row whose flxA gets the skin of colour c, and whose image shows img. */
    static LuaTable row(String c) {
        // For example, row("#111111") gives flxA a #111111 background and gives imgSel the src
        // #111111.png.
        return table("a", table("skin", table("backgroundColor", c)), "img", c + ".png");
    }

    private final Function recorder = new Function() {
        @Override
        public Object[] execute(Object[] args) {
            calls.add(args);
            return null;
        }
    };

    /**
     * Extras come as key/value pairs applied after the defaults, so a pair such as widgetDataMap
     * replaces the default map.
     */
    private SegmentedWidget segment(Object... extra) {
        LuaTable props = table("id", "seg", "rowTemplate", template, "widgetDataMap", table("flxA", "a", "imgSel", "img"));
        for (int i = 0; i < extra.length; i += 2) {
            props.setTable(extra[i], extra[i + 1]);
        }
        return new SegmentedWidget(props, null, null, 7L);
    }

    private RecyclerView show(SegmentedWidget segment) {
        return show(segment, 200);
    }

    private RecyclerView show(SegmentedWidget segment, int height) {
        View view = segment.getWidget();
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, new FrameLayout.LayoutParams(-1, height));
        idle();
        return (RecyclerView) view;
    }

    private static void idle() {
        // The main looper runs layout and view callbacks; KonyMain's handler looper then runs
        // whatever was posted to it.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(KonyMain.getHandler().getLooper()).idle();
    }

    private static Object seg(String method, Object... args) {
        Object[] result = KonyJSVM.call(SEG, method, args);
        // Returns the first result, or null when the function returns nothing.
        return result == null ? null : result[0];
    }

    /** The colour that row i's flxA shows. */
    private static Object rowColour(RecyclerView list, int position) {
        // Works only for positions bound on screen; an off-screen position gives a null holder and
        // then a NullPointerException.
        RowViewHolder holder = (RowViewHolder) list.findViewHolderForAdapterPosition(position);
        // Reads the skin that binding set on this row's copy of flxA, not on the template.
        return ((LuaTable) holder.hostWidget.getChildWidget("flxA").getTable("skin")).getTable("backgroundColor");
    }

    @Test
    public void createsFromPropertyTablesAndShowsItsRows() {
        SegmentedWidget flat = segment("data", list(row("#111111"), row("#222222")));
        RecyclerView list = show(flat);
        // Two 50px rows fit in the 200px list, so both are laid out.
        assertEquals(2, list.getChildCount());
        assertEquals("#222222", rowColour(list, 1));
        assertEquals(50, list.getChildAt(1).getHeight());
        assertEquals("SegmentUI2", flat.getType());

        SegmentedWidget sized = new SegmentedWidget(table("id", "seg2", "widgetDataMap", table("flxA", "a"), "rowTemplate", template,
                "containerHeight", 25.0, "data", list(row("#333333"))), 8L);
        View view = sized.getWidget();
        // containerHeight is a percentage of the screen height, so 25.0 gives a layout height of
        // screenHeight / 4.
        assertEquals(activity.getScreenHeight() / 4, view.getLayoutParams().height);
        assertEquals(8L, sized.handle);
    }

    @Test
    public void setsRowsAndSectionsThroughDataAndSetData() {
        SegmentedWidget segment = segment();
        RecyclerView list = show(segment);
        // Setting data replaces the rows, but the adapter reflects it only after idle().
        segment.setTable("data", list(row("#111111"), row("#222222"), row("#333333")));
        idle();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("#333333", rowColour(list, 2));
        // The row's img value is copied into imgSel's src.
        assertEquals("#222222.png", ((RowViewHolder) list.findViewHolderForAdapterPosition(1)).hostWidget.getChildWidget("imgSel").getTable("src"));

        // A list of [header, rows] pairs switches to sections, and each header takes one adapter
        // position. Fruit, one row, Tools and two rows give 5 items, with Tools at 2 and #666666
        // at 4.
        seg("setData", segment, list(list("Fruit", list(row("#444444"))), list("Tools", list(row("#555555"), row("#666666")))));
        idle();
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Tools", ((TextView) list.findViewHolderForAdapterPosition(2).itemView).getText().toString());
        assertEquals("#666666", rowColour(list, 4));
        LuaTable data = (LuaTable) segment.getTable("data");
        // Data reads back in the section form it was given, keyed from 1.0.
        assertEquals("Fruit", ((LuaTable) data.getTable(1.0)).getTable(1.0));
        assertEquals(2, ((LuaTable) ((LuaTable) data.getTable(2.0)).getTable(2.0)).size());
    }

    @Test
    public void dataWithoutAWidgetDataMapFails() {
        // Built without widgetDataMap; the error comes when data is set, not at construction.
        SegmentedWidget segment = new SegmentedWidget(table("id", "seg", "rowTemplate", template), null, null, 1L);
        show(segment);
        try {
            segment.setTable("data", list(row("#111111")));
            throw new AssertionError("no error");
        } catch (LuaError e) {
            assertEquals(9999, e.code);
            assertTrue(e.getMessage().startsWith("widgetDataMap is not set"));
        }
    }

    @Test
    public void editsRowsAndSectionsThroughItsLibrary() {
        SegmentedWidget segment = segment("data", list(row("#000000"), row("#111111")));
        RecyclerView list = show(segment);
        // Traces to [000, 0A, 111, 222, 2A] after the two inserts: a section index is given for
        // row 1, and the flat index 4 appends. The two setDataAt calls then replace rows 0 and 2.
        seg("addAll", segment, list(row("#222222")));
        seg("addDataAt", segment, row("#0A0A0A"), 1.0, 0.0);
        seg("addDataAt", segment, row("#2A2A2A"), 4.0);
        seg("setDataAt", segment, row("#0B0B0B"), 0.0, 0.0);
        seg("setDataAt", segment, row("#1B1B1B"), 2.0);
        idle();
        assertEquals(list("#0B0B0B", "#0A0A0A", "#1B1B1B", "#222222", "#2A2A2A").toString(), colours(segment).toString());
        // [0B, 0A, 1B, 222, 2A] loses 0A and then 0B. removeRowsInRange(1, 2) is inclusive,
        // removes 222 and 2A and returns their count, 2.0, leaving only 1B.
        seg("removeAt", segment, 1.0, 0.0);
        seg("removeAt", segment, 0.0);
        assertEquals(2.0, seg("removeRowsInRange", segment, 1.0, 2.0, 0.0));
        idle();
        assertEquals(list("#1B1B1B").toString(), colours(segment).toString());
        assertEquals(1, list.getChildCount());
        // Kept so the check after removeAll can show that the model drops the record rather than
        // holding it.
        ItemRecord gone = segment.sectionModel.getItem(0);
        seg("removeAll", segment);
        idle();
        assertEquals(0, list.getChildCount());
        assertEquals(-1, segment.sectionModel.indexOf(gone));

        // B is added at 0, A at 0 before it, and C replaces B at 1. That gives A, row, C, row as 4
        // items, with C's header at 2.
        seg("addSectionAt", segment, list(list("B", list(row("#BBBBBB")))), 0.0);
        seg("addSectionAt", segment, list(list("A", list(row("#AAAAAA")))), 0.0);
        seg("setSectionAt", segment, list("C", list(row("#CCCCCC"))), 1.0);
        idle();
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("C", ((TextView) list.findViewHolderForAdapterPosition(2).itemView).getText().toString());
        // Only section C remains: its header at 0 and #CCCCCC at 1.
        seg("removeSectionAt", segment, 0.0);
        idle();
        assertEquals("#CCCCCC", rowColour(list, 1));
        assertEquals(2, list.getChildCount());

        // A flat index counts the rows of a section without a header too.
        seg("setData", segment, list(list(table(), list(row("#111111"), row("#222222"))), list("B", list(row("#333333"), row("#444444")))));
        // Flat index 2 skips the two rows of the headerless first section and removes #333333, the
        // first row of B.
        seg("removeAt", segment, 2.0);
        LuaTable data = (LuaTable) segment.getTable("data");
        assertEquals(2, ((LuaTable) ((LuaTable) data.getTable(1.0)).getTable(2.0)).size());
        assertEquals(list(row("#444444")).toString(), ((LuaTable) data.getTable(2.0)).getTable(2.0).toString());
    }

    /** The colours of the rows of section 0, as the data reads back. */
    private static LuaTable colours(SegmentedWidget segment) {
        LuaTable colours = new LuaTable();
        // Reads the data table's list directly, so it only suits flat data; in section form each
        // entry is a pair.
        for (Object row : ((LuaTable) segment.getTable("data")).list) {
            colours.add(((LuaTable) ((LuaTable) ((LuaTable) row).getTable("a")).getTable("skin")).getTable("backgroundColor"));
        }
        return colours;
    }

    private static LuaTable rows(int count) {
        LuaTable rows = new LuaTable();
        for (int i = 0; i < count; i++) {
            // Each row's colour is its index in six hex digits, e.g. row 3 is #000003.
            rows.add(row(String.format("#%06X", i)));
        }
        return rows;
    }

    private static LuaTable path(double section, double row) {
        // Builds paths with the widget's own key names, so toString comparisons with its results
        // line up.
        return table(SegmentedWidget.sectionIndexKey, section, SegmentedWidget.rowIndexKey, row);
    }

    @Test
    public void readsBackItsVisibleRowsAndContentOffset() {
        SegmentedWidget segment = segment("data", rows(10));
        RecyclerView list = show(segment);
        // A 200px list of 50px rows shows rows 0 to 3.
        assertEquals(path(0, 0).toString(), seg("getFirstVisibleRow", segment).toString());
        assertEquals(path(0, 3).toString(), seg("getLastVisibleRow", segment).toString());
        // A 120px offset leaves row 2 (100–150px) as the first row still partly visible.
        segment.setTable("contentOffset", table("x", 0.0, "y", 120.0));
        idle();
        assertEquals(path(0, 2).toString(), seg("getFirstVisibleRow", segment).toString());
        LuaTable offset = (LuaTable) segment.getTable("contentOffsetMeasured");
        assertEquals(120.0, offset.getTable("y"));
        // Scrolling leaves the data untouched.
        assertEquals(10, ((LuaTable) segment.getTable("data")).size());
    }

    /** The colour that a view's background draws. */
    private static int background(View view) {
        // A 1×1 bitmap holds a flat background colour; only the drawable is drawn, not the view's
        // children.
        android.graphics.Bitmap pixel = android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888);
        view.getBackground().setBounds(0, 0, 1, 1);
        view.getBackground().draw(new android.graphics.Canvas(pixel));
        return pixel.getPixel(0, 0);
    }

    @Test
    public void selectsRowsSingleAndMultipleWithTheirImages() {
        // With selectionBehavior 2.0, several rows can stay selected, as the two entries in
        // selectedIndices show.
        SegmentedWidget segment = segment("data", rows(4), "selectionBehavior", 2.0, "selectionBehaviorConfig",
                table("imageIdentifier", "imgSel", "selectedStateImage", "on.png", "unselectedStateImage", "off.png"));
        RecyclerView list = show(segment);
        segment.setTable("selectedRowIndices", list(list(0.0, list(0.0, 2.0))));
        idle();
        // Section 0 rows 0 and 2 are selected. selectedIndex reports the first of them, and
        // selectedItems are rows(4) keys 1.0 and 3.0, because tables count from 1.
        assertEquals(list(list(0.0, list(0.0, 2.0))).toString(), segment.getTable("selectedIndices").toString());
        assertEquals(list(0.0, 0.0).toString(), segment.getTable("selectedIndex").toString());
        assertEquals(list(rows(4).getTable(1.0), rows(4).getTable(3.0)).toString(), segment.getTable("selectedItems").toString());
        // The selection images replace the mapped img: selected row 2 shows on.png and unselected
        // row 1 shows off.png.
        assertEquals("on.png", ((RowViewHolder) list.findViewHolderForAdapterPosition(2)).hostWidget.getChildWidget("imgSel").getTable("src"));
        assertEquals("off.png", ((RowViewHolder) list.findViewHolderForAdapterPosition(1)).hostWidget.getChildWidget("imgSel").getTable("src"));

        // With selectionBehavior 1.0, setting row 1 makes it the only selected item, and with
        // retainSelection set its item view draws rowFocusSkin's colour.
        segment.setTable("selectionBehavior", 1.0);
        segment.setTable("retainSelection", true);
        segment.setTable("rowFocusSkin", table("backgroundColor", "#00FF00"));
        segment.setTable("selectedRowIndex", list(0.0, 1.0));
        idle();
        assertEquals(list(0.0, 1.0).toString(), segment.getTable("selectedRowIndex").toString());
        assertEquals(list(rows(4).getTable(2.0)).toString(), segment.getTable("selectedItems").toString());
        assertEquals(0xFF00FF00, background(list.findViewHolderForAdapterPosition(1).itemView));
        // Row 2, selected before the switch, goes back to off.png.
        assertEquals("off.png", ((RowViewHolder) list.findViewHolderForAdapterPosition(2)).hostWidget.getChildWidget("imgSel").getTable("src"));
    }

    @Test
    public void rowClicksAndChildEventsCarryTheirRow() {
        // Set on the template before segment() builds its rows, so every row copy's flxA carries
        // the handler.
        template.getChildWidget("flxA").setTable("onClick", recorder);
        SegmentedWidget segment = segment("data", rows(3), "onRowClick", recorder, "selectionBehavior", 1.0);
        RecyclerView list = show(segment);
        // onRowClick gets three arguments, with the segment first and row index 1.0 third, and the
        // click also selects row 1.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals(3, calls.get(0).length);
        assertEquals(segment, calls.get(0)[0]);
        assertEquals(1.0, calls.get(0)[2]);
        assertEquals(list(0.0, 1.0).toString(), segment.getTable("selectedRowIndex").toString());

        RowViewHolder row = (RowViewHolder) list.findViewHolderForAdapterPosition(2);
        // A click on a child reaches that child's own handler, with the child as first argument
        // and its row path second.
        row.hostWidget.getChildWidget("flxA").getWidget().performClick();
        idle();
        assertEquals(row.hostWidget.getChildWidget("flxA"), calls.get(1)[0]);
        assertEquals(path(0, 2).toString(), calls.get(1)[1].toString());
    }

    /** A callback that records its name and arguments. */
    private Function named(String name) {
        return new Function() {
            @Override
            public Object[] execute(Object[] args) {
                // The name goes first, so the callback's own arguments shift up by one index in
                // calls.
                Object[] call = new Object[args.length + 1];
                call[0] = name;
                System.arraycopy(args, 0, call, 1, args.length);
                calls.add(call);
                return null;
            }
        };
    }

    private List<Object> names() {
        List<Object> names = new ArrayList<>();
        for (Object[] call : calls) {
            names.add(call[0]);
        }
        return names;
    }

    @Test
    public void bindsRowAndSectionHeaderTemplates() {
        FlexContainerWidget header = container("hdrTpl", "30dp");
        KonyJSVM.call("kony.ui.FlexContainer", "add", header, container("flxH", "100%"));
        FlexContainerWidget other = container("altTpl", "40dp");
        KonyJSVM.call("kony.ui.FlexContainer", "add", other, container("flxA", "100%"));
        // The later widgetDataMap pair replaces the default one and adds flxH → h.
        SegmentedWidget segment = segment("sectionHeaderTemplate", header, "widgetDataMap", table("flxA", "a", "flxH", "h"));
        LuaTable special = row("#222222");
        // A row's template key overrides rowTemplate for that row alone, giving it altTpl's 40px
        // height.
        special.setTable("template", other);
        // A table in place of a header string is bound into sectionHeaderTemplate through
        // widgetDataMap.
        segment.setTable("data", list(list(table("h", table("skin", table("backgroundColor", "#ABCDEF"))), list(row("#111111"), special))));
        RecyclerView list = show(segment);
        RowViewHolder head = (RowViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("hdrTpl", head.hostWidget.getID());
        assertEquals("#ABCDEF", ((LuaTable) head.hostWidget.getChildWidget("flxH").getTable("skin")).getTable("backgroundColor"));
        assertEquals("altTpl", ((RowViewHolder) list.findViewHolderForAdapterPosition(2)).hostWidget.getID());
        assertEquals(40, list.getChildAt(2).getHeight());
        // A template in use is parented to the segment; after rowTemplate is replaced, the old
        // template has no parent.
        assertEquals(segment, other.getParent());
        assertEquals(template, segment.getTable("rowTemplate"));

        segment.setTable("rowTemplate", other);
        idle();
        assertEquals("altTpl", ((RowViewHolder) list.findViewHolderForAdapterPosition(1)).hostWidget.getID());
        assertNull(template.getParent());

        // Header and footer templates as rows before and after the data.
        KonyJSVM.call(SEG, "addHeaderTemplates", segment, list(container("topTpl", "20dp")));
        KonyJSVM.call(SEG, "addFooterTemplates", segment, list(container("endTpl", "20dp")));
        idle();
        assertEquals("topTpl", ((RowViewHolder) list.findViewHolderForAdapterPosition(0)).hostWidget.getID());
        assertEquals("endTpl", ((RowViewHolder) list.findViewHolderForAdapterPosition(4)).hostWidget.getID());
    }

    @Test
    public void appliesSkinsSeparatorsVisibilityAndDockedHeaders() {
        // Position 0 is header A. Rows alternate red and blue from position 1, and the 2px
        // separator makes rows start 50 + 2 = 52px apart.
        SegmentedWidget segment = segment("rowSkin", table("backgroundColor", "#FF0000"), "alternateRowSkin", table("backgroundColor", "#0000FF"),
                "separatorRequired", true, "separatorThickness", 2.0, "data", list(list("A", rows(5)), list("B", rows(5))));
        RecyclerView list = show(segment);
        segment.setTable("dockSectionHeaders", true);
        assertEquals(0xFFFF0000, background(list.getChildAt(1)));
        assertEquals(0xFF0000FF, background(list.getChildAt(2)));
        assertEquals(52, list.getChildAt(2).getTop() - list.getChildAt(1).getTop());
        list.scrollBy(0, 300);
        idle();
        // The list is drawn once before the docked header is read, after scrolling into section B.
        list.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(320, 200, android.graphics.Bitmap.Config.ARGB_8888)));
        assertEquals("B", ((TextView) ((SegmentRecyclerView) list).getDockedHeader()).getText().toString());
        segment.setTable("isVisible", false);
        assertEquals(View.GONE, list.getVisibility());

        // With autogrowMode 1.0 and WRAP_CONTENT the list grows to hold every row: 6 × 50 = 300px.
        SegmentedWidget grown = segment("autogrowMode", 1.0, "data", rows(6));
        RecyclerView all = show(grown, ViewGroup.LayoutParams.WRAP_CONTENT);
        assertTrue(all.getLayoutManager() instanceof SegmentLayoutManager);
        assertEquals(300, all.getHeight());
    }

    @Test
    public void reportsScrollingAndPullToRefresh() {
        SegmentedWidget segment = segment("data", rows(10), "onScrolling", named("scrolling"),
                "scrollingEvents", table("onPull", named("pull"), "onReachingEnd", named("end")));
        RecyclerView list = show(segment);
        // The first data row sits at adapter position 1, one below the refresh row that onPull
        // adds at 0.
        assertEquals(1, list.getChildAdapterPosition(list.getChildAt(0)));
        long time = android.os.SystemClock.uptimeMillis();
        // A downward drag from y 10 to 150 at the top of the list fires onPull and onScrolling.
        // onReachingEnd fires only after the 1000px scroll to the bottom.
        float[] ys = {20, 30, 120, 130, 140, 150};
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (float y : ys) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_UP, 100, 150, 0));
        idle();
        assertTrue(names().toString(), names().contains("pull"));
        assertTrue(names().contains("scrolling"));
        assertFalse(names().contains("end"));
        list.scrollBy(0, 1000);
        idle();
        assertTrue(names().contains("end"));
    }

    private static void touch(View view, int action, float y) {
        long time = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, action, 100, y, 0));
    }

    @Test
    public void reordersRowsByDragging() {
        // The drag moves row 0 and drops it at row 1. onDragCompleted's second and third arguments
        // are the paths (0,0) and (0,1).
        SegmentedWidget segment = segment("data", rows(4), "enableReordering", true, "onDragCompleted", named("dragged"));
        RecyclerView list = show(segment);
        touch(list, android.view.MotionEvent.ACTION_DOWN, 20);
        // A second on the main looper turns the press at y 20 into a long press, which starts the
        // drag.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        for (float y = 30; y <= 90; y += 10) {
            touch(list, android.view.MotionEvent.ACTION_MOVE, y);
            idle();
        }
        touch(list, android.view.MotionEvent.ACTION_UP, 90);
        idle();
        assertEquals(list("#000001", "#000000", "#000002", "#000003").toString(), colours(segment).toString());
        assertEquals(java.util.Arrays.asList("dragged"), names());
        assertEquals(path(0, 0).toString(), calls.get(0)[2].toString());
        assertEquals(path(0, 1).toString(), calls.get(0)[3].toString());
    }

    private static LuaTable animation(Object callbacks) {
        // Keyframes 0 and 100 fade opacity from 0 to 1 over 0.2 seconds; callbacks may be null.
        return table("definition", table("0", table("opacity", 0.0), "100", table("opacity", 1.0)),
                "config", table("duration", 0.2), "callbacks", callbacks);
    }

    @Test
    public void animatesRowsAsTheyShowAndChange() {
        SegmentedWidget segment = segment("data", rows(10));
        RecyclerView list = show(segment);
        // Set after the first layout, so only rows bound by the 60px scroll report, with "visible"
        // as their second argument.
        segment.setTable("onRowDisplay", named("display"));
        list.scrollBy(0, 60);
        idle();
        assertTrue(names().contains("display"));
        assertEquals("visible", calls.get(0)[2]);

        seg("animateRows", segment, table("rows", list(path(0, 2)), "definition", animation(null).getTable("definition")));
        // animateRows starts the animation at once on the bound row at path (0,2).
        assertTrue(((RowViewHolder) list.findViewHolderForAdapterPosition(2)).hostWidget.getAnimationObject().getAnimator().isStarted());

        calls.clear();
        seg("addDataAt", segment, row("#ADADAD"), 2.0, 0.0, animation(table("animationStart", named("addStart"), "animationEnd", named("added"))));
        seg("removeAt", segment, 4.0, 0.0, animation(table("animationStart", named("removeStart"), "animationEnd", named("removed"))));
        // Ten 200ms steps give both 0.2-second animations time to finish; each start and end
        // callback must fire exactly once.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            idle();
        }
        for (String name : new String[] {"addStart", "added", "removeStart", "removed"}) {
            assertEquals(names().toString(), 1, java.util.Collections.frequency(names(), name));
        }
        // One row added and one removed leaves 10.
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void rebuildsAfterCleanupAndOrientationChange() {
        SegmentedWidget segment = new SegmentedWidget(table("id", "seg", "rowTemplate", template, "widgetDataMap", table("flxA", "a"),
                "data", rows(6), "containerHeight", 40.0), 3L);
        RecyclerView list = show(segment);
        ((ViewGroup) list.getParent()).removeView(list);
        // The view is detached before cleanup; getWidget then builds a new RecyclerView over the
        // same data.
        segment.cleanup();
        RecyclerView again = show(segment);
        assertTrue(again != list);
        assertEquals(6, again.getAdapter().getItemCount());
        assertEquals("#000003", rowColour(again, 3));
        again.scrollBy(0, 100);
        // After a 100px scroll, row 2 starts at the top, and the orientation change keeps it
        // first.
        segment.handleOrientationChange(2);
        idle();
        assertEquals(path(0, 2).toString(), seg("getFirstVisibleRow", segment).toString());
    }

    private static Object image(RecyclerView list, int position) {
        return ((RowViewHolder) list.findViewHolderForAdapterPosition(position)).hostWidget.getChildWidget("imgSel").getTable("src");
    }

    @Test
    public void mapsPositionsPastTheRefreshRows() {
        SegmentedWidget segment = segment("data", rows(3), "selectionBehavior", 1.0, "scrollingEvents", table("onPull", named("pull"), "onPush", named("push")),
                "selectionBehaviorConfig", table("imageIdentifier", "imgSel", "selectedStateImage", "on.png", "unselectedStateImage", "off.png"));
        RecyclerView list = show(segment, 400);
        SectionModel model = segment.sectionModel;
        // Refresh rows for onPull and onPush sit at both ends, so row 1 of section 0 is at adapter
        // position 2, and positionToPath maps 2 back to [0, 1].
        assertEquals(2, model.flatIndex(0, 1));
        assertEquals(2, model.indexOf(model.getItem(2)));
        assertEquals("[0, 1]", java.util.Arrays.toString(model.positionToPath(2)));
        segment.setTable("selectedRowIndex", list(0.0, 1.0));
        idle();
        segment.setTable("selectedRowIndex", list(0.0, 2.0));
        idle();
        // Selecting row 1 and then row 2 leaves position 2 (row 1) off and position 3 (row 2) on.
        assertEquals("off.png", image(list, 2));
        assertEquals("on.png", image(list, 3));

        List<Integer> inserted = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start);
            }
        });
        seg("addAll", segment, list(row("#ABCDEF")));
        idle();
        assertEquals("#ABCDEF", rowColour(list, 4));
        seg("removeAll", segment);
        seg("addAll", segment, list(row("#ABCDEF")));
        // The pull row is 0, the data rows are 1–3 and the push row is 4. addAll inserts before
        // the push row at 4. After removeAll, the next row goes in at 1.
        assertEquals(java.util.Arrays.asList(4, 1), inserted);
        seg("removeAt", segment, 0.0, 0.0);
        seg("addAll", segment, list(row("#ABCDEF")));
        // After the one row is removed, the list is empty again, so addAll inserts at 1.
        assertEquals(java.util.Arrays.asList(4, 1, 1), inserted);
    }

    @Test
    public void selectionFollowsRowsAndSectionsAsTheyChange() {
        SegmentedWidget segment = segment("data", rows(10), "selectionBehavior", 1.0);
        RecyclerView list = show(segment, 600);
        segment.setTable("selectedRowIndex", list(0.0, 7.0));
        // Inserting before row 7 moves the selection to 8.
        seg("addDataAt", segment, row("#ABCDEF"), 1.0, 0.0);
        assertEquals(list(0.0, 8.0).toString(), segment.getTable("selectedRowIndex").toString());
        seg("removeAt", segment, 0.0, 0.0);
        assertEquals(3.0, seg("removeRowsInRange", segment, 2.0, 4.0, 0.0));
        // Removing row 0 moves it to 7. removeRowsInRange(2, 4) removes 3 rows, leaving it at 4.
        assertEquals(list(0.0, 4.0).toString(), segment.getTable("selectedRowIndex").toString());
        idle();
        // Without refresh rows, adapter position 5 is row 5.
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        assertEquals(list(0.0, 5.0).toString(), segment.getTable("selectedIndex").toString());
        seg("removeAt", segment, 5.0, 0.0);
        // Removing the selected row clears the selection to nil.
        assertEquals(LuaNil.nil, segment.getTable("selectedRowIndex"));

        seg("setData", segment, list(list("A", rows(2)), list("B", rows(2))));
        segment.setTable("selectedRowIndex", list(1.0, 1.0));
        seg("addSectionAt", segment, list(list("C", rows(1)), list("D", rows(1))), 0.0);
        // Two sections inserted before A and B move the selection from (1,1) to (3,1). Removing D
        // moves it to (2,1), and removing the selected section B clears it.
        assertEquals(list(3.0, 1.0).toString(), segment.getTable("selectedRowIndex").toString());
        seg("removeSectionAt", segment, 1.0);
        assertEquals(list(2.0, 1.0).toString(), segment.getTable("selectedRowIndex").toString());
        seg("removeSectionAt", segment, 2.0);
        assertEquals(LuaNil.nil, segment.getTable("selectedRowIndex"));
    }

    private static void fails(int code, Runnable call) {
        try {
            call.run();
            throw new AssertionError("no error");
        } catch (LuaError e) {
            // The error message is passed as the assertion message, so a wrong code shows the
            // error text.
            assertEquals(e.getMessage(), code, e.code);
        }
    }

    @Test
    public void rejectsDataAndArgumentsThatDoNotFit() {
        SegmentedWidget segment = segment("data", rows(2));
        RecyclerView list = show(segment);
        // Section-form rows are refused by addAll and setSectionAt while the data is flat.
        fails(9999, () -> seg("addAll", segment, list(list("A", rows(1)))));
        fails(9999, () -> seg("setSectionAt", segment, list("A", rows(1)), 0.0));
        fails(11001, () -> seg("removeAt", segment, 0.0, 0.0, "fade"));
        fails(101, () -> seg("setAnimations", segment, table("visible", table()), 1.0));
        fails(11001, () -> seg("animateRows", segment, table("widgets", list("flxA"))));
        // template is a FlexContainerWidget, not a segment, and the call fails with 100.
        fails(100, () -> seg("removeAll", template));
        segment.setTable("sectionHeaderTemplate", container("hdrTpl", "20dp"));
        // Setting a header template on flat data adds no adapter items: 2 stays 2.
        assertEquals(2, list.getAdapter().getItemCount());
        fails(9999, () -> seg("setData", segment, list(table("a", table("skin", table()), "metainfo", "none"))));
    }

    @Test
    public void endingAnimationsStopsARunningRemoval() {
        SegmentedWidget segment = segment("data", rows(3));
        RecyclerView list = show(segment);
        // Held before removal so its animation can still be checked once the row leaves the list.
        LuaWidget row = ((RowViewHolder) list.findViewHolderForAdapterPosition(1)).hostWidget;
        seg("removeAt", segment, 1.0, 0.0, animation(null));
        // Runs main-looper tasks one at a time, at most 100, until the removal animation has
        // started, so endAnimations meets it mid-run.
        for (int i = 0; i < 100 && (row.getAnimationObject() == null || !row.getAnimationObject().getAnimator().isStarted()); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(row.getAnimationObject().getAnimator().isStarted());
        // Ending the item animator's animations also stops the row's own animator.
        list.getItemAnimator().endAnimations();
        assertFalse(row.getAnimationObject().getAnimator().isStarted());
    }
}
