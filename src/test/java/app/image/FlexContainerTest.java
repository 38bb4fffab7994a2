/*
 * Drives the flex container widget through its script library and property tables, then checks the
 * Android views it builds inside the activity Robolectric starts. Widgets are made from tables
 * built with table and list, attached to the activity's content view by show, and measured once
 * idle has drained both the main looper and the engine handler's looper. Callbacks are Function
 * objects that append "name:id" to calls, so each test can assert the exact order of events.
 * Failures surface as LuaError with numeric codes.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.garsaza.SBISecure.OnlineOTP;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The flex container as the engine drives it, in the activity that Robolectric starts. */
@RunWith(RobolectricTestRunner.class)
public class FlexContainerTest {
    /**
     * Rebuilt before each test from the app's launch intent; views under test are added to its
     * content view.
     */
    private OnlineOTP activity;
    /**
     * Ordered record of callback invocations; tests clear it between phases when only the events
     * that follow matter.
     */
    private final List<String> calls = java.util.Collections.synchronizedList(new ArrayList<>());

    @Before
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.garsaza.SBISecure");
        activity = Robolectric.buildActivity(OnlineOTP.class, launch).setup().get();
    }

    /**
     * Sets alternating keys and values; an odd number of arguments throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    public static LuaTable table(Object... pairs) {
        LuaTable table = new LuaTable();
        for (int i = 0; i < pairs.length; i += 2) {
            table.setTable(pairs[i], pairs[i + 1]);
        }
        return table;
    }

    /**
     * Appends values in order into an array-style table, as used for padding, margin and child
     * lists.
     */
    public static LuaTable list(Object... values) {
        LuaTable table = new LuaTable();
        for (Object value : values) {
            table.add(value);
        }
        return table;
    }

    /** A script callback that records its name and first argument. */
    private Function callback(String name) {
        return new Function() {
            @Override
            public Object[] execute(Object[] args) {
                // Only a widget first argument adds its id, so a callback called with something
                // else, like greet, records just its name.
                calls.add(name + (args.length > 0 && args[0] instanceof LuaWidget ? ":" + ((LuaWidget) args[0]).getID() : ""));
                return null;
            }
        };
    }

    private static FlexContainerWidget flex(Object... pairs) {
        // Passes only the property table; the other two constructor tables are null here, while
        // some tests pass layout options or extra settings in them.
        return new FlexContainerWidget(table(pairs), null, null);
    }

    private static Object[] call(String method, Object... args) {
        // The container is always the first argument, and indexes are passed as doubles.
        return KonyJSVM.call("kony.ui.FlexContainer", method, args);
    }

    private View show(LuaWidget root) {
        // getWidget builds the view the first time; adding it to the content view and idling runs
        // layout so frames can be read.
        View view = root.getWidget();
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        idle();
        return view;
    }

    private static void idle() {
        // Drains the main looper, then the engine handler's looper, so posted layout and callback
        // work has run before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(KonyMain.getHandler().getLooper()).idle();
    }

    private static int[] frame(LuaWidget widget) {
        View view = widget.getWidget();
        // Frame as left, top, width and height in pixels, relative to the parent.
        return new int[]{view.getLeft(), view.getTop(), view.getWidth(), view.getHeight()};
    }

    private static void assertFrame(LuaWidget widget, int... expected) {
        // Comparing string forms makes a failure print both whole frames.
        assertEquals(java.util.Arrays.toString(expected), java.util.Arrays.toString(frame(widget)));
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same instant; the pooled event is recycled after
        // dispatch.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void createsBothKindsFromPropertyTablesAndBuildsTheView() {
        LuaTable skin = table("backgroundColor", "#FF0000");
        // The second table holds layout options, here a padding list whose first entry shifts
        // children from the left.
        FlexContainerWidget root = new FlexContainerWidget(table("id", "root", "width", "200px", "height", "100px", "skin", skin,
                "focusSkin", table("backgroundColor", "#00FF00")), table("padding", list(10.0, 0.0, 0.0, 0.0)), null);
        // Two-argument constructor form, with false as its second argument.
        FlexContainerWidget child = new FlexContainerWidget(table("id", "child", "left", "10px", "top", "50%", "width", "50%", "height", "20px"), false);
        call("add", root, child);
        assertEquals("FlexContainer", root.getType());
        View view = show(root);
        assertEquals(LuaWidget.KONY_WIDGET_RESTORE, root.getWidgetState());
        // Having both a skin and a focusSkin gives a StateListDrawable background, able to switch
        // on focus.
        assertTrue(view.getBackground() instanceof StateListDrawable);
        assertSame(view, child.getWidget().getParent());
        // The padding of 10 is taken as a percent of the screen width, rounded to whole pixels.
        int padding = Math.round(activity.getResources().getDisplayMetrics().widthPixels / 10f);
        // Worked: left is 10px plus the padding, top is 50% of the 100px height, width is 50% of
        // what the padding leaves of 200px, and height stays 20.
        assertFrame(child, 10 + padding, 50, (200 - padding) / 2, 20);
        assertSame(child, root.getChildWidget("child"));

        // isScrollContainer turns the same class into a scroll container, which getType reports as
        // FlexScrollContainer.
        FlexContainerWidget scroll = flex("id", "scroll", "isScrollContainer", true, "width", "100px", "height", "50px");
        call("add", scroll, flex("id", "inner", "width", "100%", "height", "200px"));
        View scrollView = show(scroll);
        assertEquals("FlexScrollContainer", scroll.getType());
        assertTrue(scrollView instanceof FlexLayoutView);
        // The inner child keeps its full 200px height inside a 50px container, as scrollable
        // content.
        assertEquals(200, ((ViewGroup) scrollView).getChildAt(0).getHeight());
    }

    @Test
    public void layoutPlacesChildrenByTheirFlexProperties() {
        FlexContainerWidget root = flex("id", "root", "width", "300px", "height", "200px");
        // Only left, right, bottom and height are set, so the width and top come from the edges.
        FlexContainerWidget edges = flex("id", "edges", "left", "10px", "right", "20px", "bottom", "5px", "height", "10%");
        FlexContainerWidget centred = flex("id", "centred", "centerX", "50%", "centerY", "100px", "width", "100px", "height", "40px",
                "maxWidth", "60px", "zIndex", 5.0);
        FlexContainerWidget grown = new FlexContainerWidget(table("id", "grown", "top", "0px", "width", "100px", "autogrowMode", 1.0,
                "layoutType", 3.0), null, null);
        call("add", grown, flex("id", "a", "top", "5px", "height", "30px", "width", "10px"), flex("id", "b", "top", "5px", "height", "20px", "left", 0.0, "right", 0.0));
        call("add", root, edges, centred, grown);
        call("setDefaultUnit", root, "px");
        root.setTable("defaultUnitSize", "px");
        show(root);
        // Worked: width is 300 - 10 - 20 = 270, height is 10% of 200 = 20, and top is 200 - 5 - 20
        // = 175.
        assertFrame(edges, 10, 175, 270, 20);
        // Worked: width 100 is capped by maxWidth to 60, so centerX at 50% of 300 gives left 150 -
        // 30 = 120, and centerY 100 gives top 100 - 20 = 80.
        assertFrame(centred, 120, 80, 60, 40);
        // With this layoutType and autogrowMode each child's top is measured from the one before:
        // a spans 5 to 35, b spans 40 to 60, so the container grows to 60.
        assertFrame(grown, 0, 0, 100, 60);
        // b has left and right of 0, so it spans the full 100px width of grown.
        assertFrame((LuaWidget) grown.getChildWidget("b"), 0, 40, 100, 20);

        // Horizontal flow: left and right are the spacing around each child; unit-less numbers take the default unit.
        root.setTable("layoutType", 2.0);
        // forceLayout followed by idle makes the new layoutType take effect before frames are
        // read.
        call("forceLayout", root);
        idle();
        // Worked: edges sets no width, so it is 0 wide at its left spacing of 10; centred starts
        // after it at 10 + 0 + 20 of edges' right spacing = 30.
        assertFrame(edges, 10, 175, 0, 20);
        assertFrame(centred, 30, 80, 60, 40);

        // Children are drawn by z-index: the centred one (5) last.
        FlexContainer layout = (FlexContainer) root.getWidget();
        // Of three children, drawing slot 2, the last one drawn, goes to child index 1, the
        // centred one with zIndex 5.
        assertEquals(1, layout.getChildDrawingOrder(3, 2));
    }

    @Test
    public void propertiesAreStoredAndAppliedLiveOnceTheViewExists() {
        FlexContainerWidget root = flex("id", "root", "width", "100px", "height", "100px");
        FlexContainerWidget child = flex("id", "child", "width", "50px", "height", "50px");
        call("add", root, child);
        // Set before the view exists: the value is stored and read back, then applied when the
        // view is built.
        child.setTable("isVisible", false);
        assertEquals(false, child.getTable("isVisible"));
        View view = show(root);
        assertEquals(View.GONE, child.getWidget().getVisibility());

        child.setTable("isVisible", true);
        child.setTable("left", "20px");
        root.setTable("skin", table("backgroundColor", "#0000FF"));
        root.setTable("clipBounds", false);
        // Idling applies the live changes; the new skin is then drawn by a PathDrawable.
        idle();
        assertEquals(View.VISIBLE, child.getWidget().getVisibility());
        assertFrame(child, 20, 0, 50, 50);
        assertTrue(view.getBackground() instanceof PathDrawable);
        assertFalse(((ViewGroup) view).getClipChildren());
        // clipBounds false turns off child clipping on the container and on its parent as well.
        assertFalse(((ViewGroup) view.getParent()).getClipChildren());
        // addWidgets and init are taken only at construction.
        root.setTable("addWidgets", callback("late"));
        // After construction such a callback is not kept; reading it back gives LuaNil.nil.
        assertEquals(com.solvavo.vm.LuaNil.nil, root.getTable("addWidgets"));
    }

    @Test
    public void libraryManagesChildrenBeforeAndAfterTheViewExists() {
        FlexContainerWidget root = flex("id", "root", "width", "100px", "height", "100px");
        FlexContainerWidget a = flex("id", "a");
        FlexContainerWidget b = flex("id", "b");
        FlexContainerWidget c = flex("id", "c");
        call("add", root, a);
        // The nil entry is skipped and e is added to a.
        call("add", a, com.solvavo.vm.LuaNil.nil, flex("id", "e"));
        assertEquals("[e]", ids(a));
        // getChildWidget also finds ids in nested containers, since e is a child of a.
        assertNotNull(root.getChildWidget("e"));
        call("addAt", root, b, 0.0);
        assertEquals("[b, a]", ids(root));
        // replaceAt and removeAt answer the widget they took out.
        assertSame(b, call("replaceAt", root, c, 0.0)[0]);
        assertEquals("[c, a]", ids(root));
        assertSame(c, call("removeAt", root, 0.0)[0]);
        // addAll appends the list's widgets in order after the existing ones.
        call("addAll", root, list(b, c));
        assertEquals("[a, b, c]", ids(root));

        ViewGroup view = (ViewGroup) show(root);
        assertEquals(3, view.getChildCount());
        call("remove", root, b);
        // Once the view exists, list changes reach the view hierarchy after the loopers are
        // drained.
        call("addAt", root, b, 0.0);
        idle();
        assertEquals("[b, a, c]", ids(root));
        assertSame(b.getWidget(), view.getChildAt(0));
        assertSame(c, call("replaceAt", root, flex("id", "d"), 2.0)[0]);
        idle();
        assertEquals("[b, a, d]", ids(root));
        assertNull(root.getChildWidget("c"));
        call("removeAll", root);
        idle();
        assertEquals(0, view.getChildCount());
        assertEquals(0, ((java.util.Vector) call("widgets", root)[0]).size());
        // An index past the end gives a null result array.
        assertNull(call("removeAt", root, 5.0));
    }

    private static String ids(FlexContainerWidget container) {
        List<String> ids = new ArrayList<>();
        // The first result of widgets is read as a table whose list holds the children in order.
        for (Object widget : ((LuaTable) call("widgets", container)[0]).list) {
            ids.add(((LuaWidget) widget).getID());
        }
        return ids.toString();
    }

    @Test
    public void scrollContainerScrollsAndReportsItsEvents() {
        FlexContainerWidget scroll = new FlexContainerWidget(table("id", "scroll", "isScrollContainer", true, "width", "100px", "height", "50px",
                "scrollDirection", 2.0, "onScrollStart", callback("start"), "onScrolling", callback("scrolling"),
                "onScrollTouchReleased", callback("released"), "onScrollEnd", callback("end")), null, table("showFadingEdges", false));
        FlexContainerWidget first = flex("id", "first", "top", "0px", "width", "100%", "height", "100px");
        FlexContainerWidget second = flex("id", "second", "top", "150px", "width", "100%", "height", "100px");
        call("add", scroll, first, second);
        View view = show(scroll);
        assertFalse(view.isVerticalFadingEdgeEnabled());
        // Content height is 150 + 100 = 250 pixels; the measured value uses another unit, so the
        // expectation converts by the ratio toPixels gives for 1000.
        assertEquals(250.0 * 1000 / com.solvavo.api.ui.Skin.toPixels(1000), ((LuaTable) scroll.getTable("contentSizeMeasured")).getTable("height"));

        touch(view, MotionEvent.ACTION_DOWN, 10, 40);
        // A down touch sets tracking before any scroll happens.
        assertEquals(true, scroll.getTable("tracking"));
        // Moving the content while the finger is down counts as dragging, and the new offset is
        // reported in contentOffsetMeasured.
        call("setContentOffset", scroll, table("x", "0px", "y", "60px"));
        assertEquals(60, view.getScrollY());
        assertEquals(60.0, ((LuaTable) scroll.getTable("contentOffsetMeasured")).getTable("y"));
        assertEquals(true, scroll.getTable("dragging"));
        touch(view, MotionEvent.ACTION_UP, 10, 40);
        assertEquals(false, scroll.getTable("dragging"));
        // Idling for the tap timeout lets delayed work after the release run before the event list
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout()));
        assertEquals("[start:scroll, scrolling:scroll, released:scroll, end:scroll]", calls.toString());

        call("scrollToEnd", scroll);
        // Worked: the end offset is content 250 minus viewport 50 = 200.
        assertEquals(200, view.getScrollY());
        call("scrollToBeginning", scroll);
        assertEquals(0, view.getScrollY());
        call("scrollToWidget", scroll, second);
        // Scrolling to second brings its top, 150, to the top of the viewport.
        assertEquals(150, view.getScrollY());
    }

    @Test
    public void callbacksRunForClicksLayoutGesturesTouchesAndTheLifecycle() throws Exception {
        FlexContainerWidget root = new FlexContainerWidget(table("id", "root", "width", "100px", "height", "100px", "onClick", callback("click"),
                "preShow", callback("preShow"), "postShow", callback("postShow"),
                "onHide", callback("hide"), "onDestroy", callback("destroy"), "onTouchStart", callback("touch"),
                "addWidgets", callback("addWidgets"), "init", callback("init")), null, null);
        root.addGestureRecognizer(1, table("taps", 1.0), callback("tap"));
        assertEquals("root", root.getTable("id"));
        root.setTable("doLayoutEnd", callback("layout"));
        // addWidgets and init fire at construction, before any view exists; doLayoutEnd, set
        // afterwards, fires on the first layout.
        assertEquals("[addWidgets:root, init:root]", calls.toString());
        calls.clear();
        View view = show(root);
        assertEquals("[layout:root]", calls.toString());
        calls.clear();
        root.dispatchPreShow();
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_UP, 5, 5);
        view.performClick();
        root.dispatchPostShow();
        root.dispatchHide();
        root.dispatchDestroy();
        idle();
        // Expected order: the touch callback on down, the one-tap gesture on up, then the click,
        // followed by the lifecycle dispatches.
        assertEquals("[preShow:root, touch:root, tap:root, click:root, postShow:root, hide:root, destroy:root]", calls.toString());

        FlexContainerWidget child = flex("id", "child");
        call("add", root, child);
        root.setTable("greet", callback("greet"));
        child.setTable("_konyControllerName", "component");
        // With a controller name set, executeOnParent runs the parent's greet; greet gets no
        // widget argument, so only its name is recorded.
        call("executeOnParent", child, "greet", "hello");
        assertEquals("greet", calls.get(calls.size() - 1));

        calls.clear();
        root.destroy();
        // Calling destroy after dispatchDestroy runs no callback.
        assertEquals("[]", calls.toString());
    }

    @Test
    public void clonesEnablesHidesFocusesAndTurns() {
        FlexContainerWidget root = flex("id", "root", "width", "100px", "height", "100px");
        FlexContainerWidget child = flex("id", "child", "left", "10px", "width", "20px", "height", "20px", "onClick", callback("click"));
        call("add", root, child);
        // Cloning prefixes every id, children included, and stores the new id as cloneId.
        FlexContainerWidget copy = (FlexContainerWidget) root.clone("copy_");
        assertEquals("copy_root", copy.getID());
        assertEquals("copy_child", ((LuaWidget) copy.childWidgets.get(0)).getID());
        assertEquals("copy_root", copy.getTable("cloneId"));
        show(copy);
        assertFrame((LuaWidget) copy.childWidgets.get(0), 10, 0, 20, 20);
        // The clone builds its own views; the original still has none.
        assertNull(root.widgetView);

        LuaWidget row = root.cloneForRow(null);
        // Cloned for a row, each child reports the FLEX row widget type.
        assertEquals(com.solvavo.api.ui.SegUIWidgetType.FLEX, ((LuaWidget) ((FlexContainerWidget) row).childWidgets.get(0)).getSegUIWidgetType());

        View view = show(root);
        root.setEnabled(false);
        child.getWidget().performClick();
        touch(child.getWidget(), MotionEvent.ACTION_DOWN, 1, 1);
        assertFalse(view.isEnabled());
        // A disabled container still consumes a touch: dispatchTouchEvent answers true.
        assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        root.setEnabled(true);
        root.setVisibility(false);
        assertEquals(View.GONE, view.getVisibility());
        root.setVisibility(true);
        child.setFocus();
        root.setTable("margin", list(10.0, 0.0, 0.0, 0.0));
        root.handleOrientationChange(2);
        idle();
        // The margin of 10, applied again on the orientation change, is 10% of the screen width.
        assertEquals(Math.round(activity.getResources().getDisplayMetrics().widthPixels / 10f),
                ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin);
        // Of all the steps above, only a single child click reaches a callback.
        assertEquals("[click:child]", calls.toString());
    }

    @Test
    public void animationMovesTheWidgetAndEndsWithItsCallback() {
        FlexContainerWidget root = flex("id", "root", "width", "200px", "height", "200px");
        FlexContainerWidget child = flex("id", "child", "left", "0px", "width", "50px", "height", "50px");
        call("add", root, child);
        // Keyframes are keyed by percent of the duration, written as strings: 0 is the start state
        // and 100 the end.
        LuaTable steps = table("0", table("left", "0px", "opacity", 1.0), "100", table("left", "100px", "opacity", 0.5,
                "backgroundColor", "#FF0000", "transform", table("rotate", 90.0)));
        // A duration of 0.5 is 500 ms, which the 600 ms idle below outlasts.
        child.setAnimation(steps, table("duration", 0.5), table("animationStart", callback("started"), "animationEnd", callback("ended")), true);
        show(root);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        idle();
        // The end state stays: left 100, alpha 0.5 and rotation 90.
        assertFrame(child, 100, 0, 50, 50);
        assertEquals(0.5f, child.getWidget().getAlpha(), 0.01f);
        assertEquals(90f, child.getWidget().getRotation(), 0.01f);
        assertEquals("[started:child, ended:child]", calls.toString());
    }

    @Test
    public void errorsOfScriptCallsAndCallbacks() {
        FlexContainerWidget root = flex("id", "root");
        try {
            // addAt without its index argument fails with code 101.
            call("addAt", root, flex("id", "x"));
            org.junit.Assert.fail();
        } catch (LuaError e) {
            assertEquals(101, e.code);
        }
        try {
            call("widgets", "not a container");
            org.junit.Assert.fail();
        } catch (LuaError e) {
            assertEquals(100, e.code);
        }
        try {
            // A step table holding only the 0 key is refused with code 101.
            AnimationFactory.toSteps(table("0", table("left", "0px")));
            org.junit.Assert.fail();
        } catch (LuaError e) {
            assertEquals(101, e.code);
        }
        FlexContainerWidget failing = flex("id", "failing", "addWidgets", new Function() {
            @Override
            public Object[] execute(Object[] args) {
                throw new IllegalStateException("boom");
            }
        });
        try {
            // The throwing addWidgets runs when the view is first built, and its exception comes
            // out as a LuaError of code 605.
            failing.getWidget();
            org.junit.Assert.fail();
        } catch (LuaError e) {
            assertEquals(605, e.code);
        }
    }
}
