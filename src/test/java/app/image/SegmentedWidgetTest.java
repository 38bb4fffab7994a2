package app.image;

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
import com.solvavo.api.ui.rz;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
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
    private FlexContainer2 template;
    private final List<Object[]> calls = new ArrayList<>();

    @Before
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.garsaza.SBISecure");
        activity = Robolectric.buildActivity(OnlineOTP.class, launch).setup().get();
        template = container("rowTpl", "50dp");
        KonyJSVM.call("kony.ui.FlexContainer", "add", template, container("flxA", "100%"),
                new rz(table("id", "imgSel", "isVisible", true), null, null));
    }

    static LuaTable table(Object... pairs) {
        return FlexContainerTest.table(pairs);
    }

    static LuaTable list(Object... values) {
        LuaTable table = new LuaTable();
        for (Object value : values) {
            table.add(value);
        }
        return table;
    }

    static FlexContainer2 container(String id, String height) {
        return new FlexContainer2(table("id", id, "isVisible", true, "width", "100%", "height", height), null, null);
    }

    /** A row whose flxA gets the skin of colour c, and whose image shows img. */
    static LuaTable row(String c) {
        return table("a", table("skin", table("backgroundColor", c)), "img", c + ".png");
    }

    private final Function recorder = new Function() {
        @Override
        public Object[] execute(Object[] args) {
            calls.add(args);
            return null;
        }
    };

    private SegmentedWidget segment(Object... extra) {
        LuaTable props = table("id", "seg", "rowTemplate", template, "widgetDataMap", table("flxA", "a", "imgSel", "img"));
        for (int i = 0; i < extra.length; i += 2) {
            props.setTable(extra[i], extra[i + 1]);
        }
        return new SegmentedWidget(props, null, null, 7L);
    }

    private RecyclerView show(SegmentedWidget segment) {
        View view = segment.getWidget();
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, new FrameLayout.LayoutParams(-1, 200));
        idle();
        return (RecyclerView) view;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(KonyMain.getHandler().getLooper()).idle();
    }

    private static Object seg(String method, Object... args) {
        Object[] result = KonyJSVM.call(SEG, method, args);
        return result == null ? null : result[0];
    }

    /** The colour that row i's flxA shows. */
    private static Object rowColour(RecyclerView list, int position) {
        RowViewHolder holder = (RowViewHolder) list.findViewHolderForAdapterPosition(position);
        return ((LuaTable) holder.hostWidget.getChildWidget("flxA").getTable("skin")).getTable("backgroundColor");
    }

    @Test
    public void createsFromPropertyTablesAndShowsItsRows() {
        SegmentedWidget flat = segment("data", list(row("#111111"), row("#222222")));
        RecyclerView list = show(flat);
        assertEquals(2, list.getChildCount());
        assertEquals("#222222", rowColour(list, 1));
        assertEquals(50, list.getChildAt(1).getHeight());
        assertEquals("SegmentUI2", flat.getType());

        SegmentedWidget sized = new SegmentedWidget(table("id", "seg2", "widgetDataMap", table("flxA", "a"), "rowTemplate", template,
                "containerHeight", 25.0, "data", list(row("#333333"))), 8L);
        View view = sized.getWidget();
        assertEquals(activity.af() / 4, view.getLayoutParams().height);
        assertEquals(8L, sized.axY);
    }

    @Test
    public void setsRowsAndSectionsThroughDataAndSetData() {
        SegmentedWidget segment = segment();
        RecyclerView list = show(segment);
        segment.setTable("data", list(row("#111111"), row("#222222"), row("#333333")));
        idle();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("#333333", rowColour(list, 2));
        assertEquals("#222222.png", ((RowViewHolder) list.findViewHolderForAdapterPosition(1)).hostWidget.getChildWidget("imgSel").getTable("src"));

        seg("setData", segment, list(list("Fruit", list(row("#444444"))), list("Tools", list(row("#555555"), row("#666666")))));
        idle();
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Tools", ((TextView) list.findViewHolderForAdapterPosition(2).itemView).getText().toString());
        assertEquals("#666666", rowColour(list, 4));
        LuaTable data = (LuaTable) segment.getTable("data");
        assertEquals("Fruit", ((LuaTable) data.getTable(1.0)).getTable(1.0));
        assertEquals(2, ((LuaTable) ((LuaTable) data.getTable(2.0)).getTable(2.0)).size());
    }

    @Test
    public void dataWithoutAWidgetDataMapFails() {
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
        seg("addAll", segment, list(row("#222222")));
        seg("addDataAt", segment, row("#0A0A0A"), 1.0, 0.0);
        seg("addDataAt", segment, row("#2A2A2A"), 4.0);
        seg("setDataAt", segment, row("#0B0B0B"), 0.0, 0.0);
        seg("setDataAt", segment, row("#1B1B1B"), 2.0);
        idle();
        assertEquals(list("#0B0B0B", "#0A0A0A", "#1B1B1B", "#222222", "#2A2A2A").toString(), colours(segment).toString());
        seg("removeAt", segment, 1.0, 0.0);
        seg("removeAt", segment, 0.0);
        assertEquals(2.0, seg("removeRowsInRange", segment, 1.0, 2.0, 0.0));
        idle();
        assertEquals(list("#1B1B1B").toString(), colours(segment).toString());
        assertEquals(1, list.getChildCount());
        seg("removeAll", segment);
        idle();
        assertEquals(0, list.getChildCount());

        seg("addSectionAt", segment, list(list("B", list(row("#BBBBBB")))), 0.0);
        seg("addSectionAt", segment, list(list("A", list(row("#AAAAAA")))), 0.0);
        seg("setSectionAt", segment, list("C", list(row("#CCCCCC"))), 1.0);
        idle();
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("C", ((TextView) list.findViewHolderForAdapterPosition(2).itemView).getText().toString());
        seg("removeSectionAt", segment, 0.0);
        idle();
        assertEquals("#CCCCCC", rowColour(list, 1));
        assertEquals(2, list.getChildCount());
    }

    /** The colours of the rows of section 0, as the data reads back. */
    private static LuaTable colours(SegmentedWidget segment) {
        LuaTable colours = new LuaTable();
        for (Object row : ((LuaTable) segment.getTable("data")).list) {
            colours.add(((LuaTable) ((LuaTable) ((LuaTable) row).getTable("a")).getTable("skin")).getTable("backgroundColor"));
        }
        return colours;
    }

    private static LuaTable rows(int count) {
        LuaTable rows = new LuaTable();
        for (int i = 0; i < count; i++) {
            rows.add(row(String.format("#%06X", i)));
        }
        return rows;
    }

    private static LuaTable path(double section, double row) {
        return table(SegmentedWidget.sectionIndexKey, section, SegmentedWidget.rowIndexKey, row);
    }

    @Test
    public void readsBackItsVisibleRowsAndContentOffset() {
        SegmentedWidget segment = segment("data", rows(10));
        RecyclerView list = show(segment);
        assertEquals(path(0, 0).toString(), seg("getFirstVisibleRow", segment).toString());
        assertEquals(path(0, 3).toString(), seg("getLastVisibleRow", segment).toString());
        list.scrollBy(0, 120);
        idle();
        assertEquals(path(0, 2).toString(), seg("getFirstVisibleRow", segment).toString());
        LuaTable offset = (LuaTable) segment.getTable("contentOffsetMeasured");
        assertEquals(120.0, offset.getTable("y"));
        assertEquals(10, ((LuaTable) segment.getTable("data")).size());
    }

    /** The colour that a view's background draws. */
    private static int background(View view) {
        android.graphics.Bitmap pixel = android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888);
        view.getBackground().setBounds(0, 0, 1, 1);
        view.getBackground().draw(new android.graphics.Canvas(pixel));
        return pixel.getPixel(0, 0);
    }

    @Test
    public void selectsRowsSingleAndMultipleWithTheirImages() {
        SegmentedWidget segment = segment("data", rows(4), "selectionBehavior", 2.0, "selectionBehaviorConfig",
                table("imageIdentifier", "imgSel", "selectedStateImage", "on.png", "unselectedStateImage", "off.png"));
        RecyclerView list = show(segment);
        segment.setTable("selectedRowIndices", list(list(0.0, list(0.0, 2.0))));
        idle();
        assertEquals(list(list(0.0, list(0.0, 2.0))).toString(), segment.getTable("selectedIndices").toString());
        assertEquals(list(rows(4).getTable(1.0), rows(4).getTable(3.0)).toString(), segment.getTable("selectedItems").toString());
        assertEquals("on.png", ((RowViewHolder) list.findViewHolderForAdapterPosition(2)).hostWidget.getChildWidget("imgSel").getTable("src"));
        assertEquals("off.png", ((RowViewHolder) list.findViewHolderForAdapterPosition(1)).hostWidget.getChildWidget("imgSel").getTable("src"));

        segment.setTable("selectionBehavior", 1.0);
        segment.setTable("retainSelection", true);
        segment.setTable("rowFocusSkin", table("backgroundColor", "#00FF00"));
        segment.setTable("selectedRowIndex", list(0.0, 1.0));
        idle();
        assertEquals(list(0.0, 1.0).toString(), segment.getTable("selectedRowIndex").toString());
        assertEquals(list(rows(4).getTable(2.0)).toString(), segment.getTable("selectedItems").toString());
        assertEquals(0xFF00FF00, background(list.findViewHolderForAdapterPosition(1).itemView));
        assertEquals("off.png", ((RowViewHolder) list.findViewHolderForAdapterPosition(2)).hostWidget.getChildWidget("imgSel").getTable("src"));
    }

    @Test
    public void rowClicksAndChildEventsCarryTheirRow() {
        template.getChildWidget("flxA").setTable("onClick", recorder);
        SegmentedWidget segment = segment("data", rows(3), "onRowClick", recorder, "selectionBehavior", 1.0);
        RecyclerView list = show(segment);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals(3, calls.get(0).length);
        assertEquals(segment, calls.get(0)[0]);
        assertEquals(1.0, calls.get(0)[2]);
        assertEquals(list(0.0, 1.0).toString(), segment.getTable("selectedRowIndex").toString());

        RowViewHolder row = (RowViewHolder) list.findViewHolderForAdapterPosition(2);
        row.hostWidget.getChildWidget("flxA").getWidget().performClick();
        idle();
        assertEquals(row.hostWidget.getChildWidget("flxA"), calls.get(1)[0]);
        assertEquals(path(0, 2).toString(), calls.get(1)[1].toString());
    }
}
