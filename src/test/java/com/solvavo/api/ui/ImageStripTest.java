/*
 * Builds ImageStripWidget from property tables, calls the kony.ui.ImageStrip script methods on it,
 * and checks the HImageStrip gallery and the widget's table. show adds the widget's view to the
 * activity content, idles the main looper and finds the strip under id 123. Images load
 * asynchronously, so await polls the UI and the tests sample pixel colours from the drawn bitmaps,
 * which native graphics mode renders for real. A local HttpServer serves an 8x8 magenta PNG only
 * once the release latch opens, which lets a test see the loading image before the download
 * completes.
 */
package com.solvavo.api.ui;

import static app.image.FlexContainerTest.list;
import static app.image.FlexContainerTest.table;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.garsaza.SBISecure.OnlineOTP;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** The image strip widget made from property tables, driven through kony.ui.ImageStrip and its table. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageStripTest {
    /**
     * The colours the tests expect at the sampled points: BLUE at 60% across the LEFT image, GREEN
     * at 40% across the RIGHT image, GREY in the loading image and RED in the failure placeholder.
     */
    private static final int BLUE = 0xFF194FD2;
    private static final int GREEN = 0xFF2E9E3A;
    private static final int GREY = 0xFF9E9E9E;
    private static final int RED = 0xFFD32F2F;
    /**
     * Images are named by asset file name; an item can be a bare name or a table with an "image"
     * key.
     */
    private static final String LEFT = "ic_himagestrip_left.png";
    private static final String RIGHT = "ic_himagestrip_right.png";

    private OnlineOTP activity;
    private HttpServer server;
    /**
     * Stays closed so that /magenta.png hangs until a test counts it down.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.garsaza.SBISecure");
        activity = Robolectric.buildActivity(OnlineOTP.class, launch).setup().get();
        // Port 0 lets the system choose a free port; url reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.createContext("/magenta.png", exchange -> {
            try {
                // Every request blocks here until the latch opens.
                release.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        // Opens the latch first so that a handler still blocked on it can finish before the server
        // stops.
        release.countDown();
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private HImageStrip show(ImageStripWidget widget) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(widget.getWidget());
        idle();
        // Id 123 is looked up inside the widget's own view, so each shown strip finds its own
        // gallery.
        return (HImageStrip) widget.getWidget().findViewById(123);
    }

    /** A strip of 40 dp items that fills the activity; more properties as pairs. */
    private static ImageStripWidget strip(LuaTable data, Object... pairs) {
        LuaTable basic = table("id", "strip", "data", data, "itemWidth", 40.0, "itemHeight", 40.0, "spacing", 0.0);
        for (int i = 0; i < pairs.length; i += 2) {
            basic.setTable(pairs[i], pairs[i + 1]);
        }
        return new ImageStripWidget(basic, table("hExpand", true, "vExpand", true), null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of idling and a 10 ms sleep, about five seconds, give background image
        // loads time to post their results; the final assertTrue fails if the condition never
        // held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static AsyncImageView image(HImageStrip strip, int index) {
        // Items are cast to StripItem to reach their AsyncImageView.
        return ((StripItem) strip.items.get(index)).image;
    }

    /** The colour of a drawable's image at the given fraction of its width, half way down. */
    private static int pixel(Drawable drawable, double across) {
        // getCurrent resolves a state or level drawable to the one being shown, which must be a
        // BitmapDrawable. For example, across 0.6 on an 8 px bitmap gives x = (int) 4.8 = 4.
        Bitmap bitmap = ((BitmapDrawable) drawable.getCurrent()).getBitmap();
        return bitmap.getPixel((int) (bitmap.getWidth() * across), bitmap.getHeight() / 2);
    }

    private static Function recorder(List<Object[]> into) {
        return new Function() {
            @Override
            public Object[] execute(Object[] args) {
                into.add(args);
                return null;
            }
        };
    }

    private static Object call(String method, Object... args) {
        return KonyJSVM.call("kony.ui.ImageStrip", method, args);
    }

    @Test
    public void stripFromPropertyTablesShowsItsItemsArrowsSkinAndCoverFlow() throws Exception {
        // Item 0 is a table with image RIGHT and accessibility text, and items 1 and 2 are bare
        // names; selectedIndex 1.0 selects the second item.
        ImageStripWidget widget = strip(list(table("image", RIGHT, "accessibilityText", "first"), LEFT, RIGHT),
                "showArrows", true, "focusSkin", table("backgroundColor", "#FFFF00"), "selectedIndex", 1.0,
                "effect", (double) EffectType.COVER_FLOW, "rotationLimit", 30.0);
        HImageStrip strip = show(widget);
        assertEquals(3, strip.getChildCount());
        assertEquals(1, strip.getSelectedItemPosition());
        assertEquals(1.0, widget.getTable("selectedIndex"));
        await(() -> pixel(image(strip, 0).getDrawable(), 0.4) == GREEN && pixel(image(strip, 1).getDrawable(), 0.6) == BLUE);
        // itemWidth is in dp: 40 times the density, rounded to pixels.
        assertEquals(Math.round(40 * activity.getResources().getDisplayMetrics().density), image(strip, 0).getWidth());
        assertEquals("first", image(strip, 0).getContentDescription());
        // focusSkin paints a background only on the selected child.
        assertTrue(strip.getChildAt(1).getBackground() != null && strip.getChildAt(0).getBackground() == null);

        // The arrow views with ids 122 and 124 sit next to the strip in the widget's view and show
        // the LEFT and RIGHT images.
        View arrows = widget.getWidget();
        assertEquals(BLUE, pixel(((ImageView) arrows.findViewById(122)).getDrawable(), 0.6));
        assertEquals(GREEN, pixel(((ImageView) arrows.findViewById(124)).getDrawable(), 0.4));

        Transformation side = new Transformation();
        // With the cover-flow effect, a side child gets a matrix transformation and an alpha of
        // 0.6.
        assertTrue(strip.getChildStaticTransformation(strip.getChildAt(0), side));
        assertEquals(Transformation.TYPE_MATRIX, side.getTransformationType());
        assertEquals(0.6f, side.getAlpha(), 0.001f);
    }

    @Test
    public void itemMethodsChangeTheDataAndTheStrip() throws Exception {
        ImageStripWidget widget = strip(list(LEFT, RIGHT));
        HImageStrip strip = show(widget);
        // Trace: [LEFT, RIGHT] becomes [LEFT, RIGHT, loading], then [{RIGHT}, LEFT, RIGHT,
        // loading], and removeAt 1 leaves [{RIGHT}, RIGHT, loading].
        call("addItem", widget, "ic_himagestrip_loading.png");
        call("insertItem", widget, table("image", RIGHT), 0.0);
        call("removeAt", widget, 1.0);
        List data = ((LuaTable) widget.getTable("data")).list;
        assertEquals(3, strip.getCount());
        assertEquals(RIGHT, ((LuaTable) data.get(0)).getTable("image"));
        assertEquals(RIGHT, data.get(1));

        call("setItemUrl", widget, LEFT, 1.0);
        // setItemUrl replaces item 1 in the data, and selectItem must update both the gallery and
        // selectedIndex.
        call("selectItem", widget, 2.0);
        call("refresh", widget);
        idle();
        assertEquals(LEFT, data.get(1));
        assertEquals(2, strip.getSelectedItemPosition());
        assertEquals(2.0, widget.getTable("selectedIndex"));
        await(() -> pixel(image(strip, 1).getDrawable(), 0.6) == BLUE);

        AsyncImageView before = image(strip, 0);
        // reload must replace the item views, not reuse them.
        call("reload", widget);
        idle();
        assertNotSame(before, image(strip, 0));

        call("removeAll", widget);
        idle();
        assertEquals(0, strip.getCount());
        assertEquals(0, ((LuaTable) widget.getTable("data")).size());
    }

    @Test
    public void clickSelectsAndCallsOnSelectionAndTheEndCallsOnEdgeReached() throws Exception {
        List<Object[]> selections = new ArrayList<>();
        List<Object[]> edges = new ArrayList<>();
        ImageStripWidget widget = strip(list(LEFT, RIGHT, LEFT), "showArrows", true, "wrapAtEnd", true,
                "onSelection", recorder(selections), "onEdgeReached", recorder(edges));
        HImageStrip strip = show(widget);
        // onSelection runs on the KonyMain handler, so its looper is idled before checking that it
        // got the widget and 1.0.
        strip.performItemClick(strip.getChildAt(1), 1, 1);
        shadowOf(KonyMain.getHandler().getLooper()).idle();
        assertEquals(1, selections.size());
        assertArrayEquals(new Object[]{widget, 1.0}, selections.get(0));
        assertEquals(1.0, widget.getTable("selectedIndex"));

        // Two clicks on id 124 move the selection from 1 to 2, the last item.
        widget.getWidget().findViewById(124).performClick();
        idle();
        widget.getWidget().findViewById(124).performClick();
        idle();
        shadowOf(KonyMain.getHandler().getLooper()).idle();
        assertEquals(2, strip.getSelectedItemPosition());
        // Robolectric's Gallery reports a selection twice: as it is set, and after layout.
        assertFalse(edges.isEmpty());
        for (Object[] edge : edges) {
            assertArrayEquals(new Object[]{widget, false}, edge);
        }
        // At the last item, the arrow with id 124 is hidden.
        assertEquals(View.INVISIBLE, widget.getWidget().findViewById(124).getVisibility());
    }

    @Test
    public void imageFromAUrlShowsTheLoadingImageUntilItArrives() throws Exception {
        // The URL's response is held back by the closed latch, so the item first shows the grey
        // loading image.
        HImageStrip strip = show(strip(list(url("/magenta.png"))));
        await(() -> image(strip, 0) != null);
        assertEquals(GREY, pixel(image(strip, 0).getDrawable(), 0.5));
        release.countDown();
        await(() -> pixel(image(strip, 0).getDrawable(), 0.5) == Color.MAGENTA);
    }

    @Test
    public void anImageThatFailsToLoadShowsThePlaceholder() throws Exception {
        // The server has no handler for /missing.png, so that request fails, and the asset name
        // does not exist; both items end up with the red placeholder.
        HImageStrip strip = show(strip(list(url("/missing.png"), "no_such_image.png")));
        await(() -> pixel(image(strip, 0).getDrawable(), 0.5) == RED);
        assertEquals(RED, pixel(image(strip, 1).getDrawable(), 0.5));

        // A placeholderImage property replaces the default placeholder; here it shows the LEFT
        // image.
        HImageStrip other = show(strip(list("no_such_image.png"), "placeholderImage", LEFT));
        assertEquals(BLUE, pixel(image(other, 0).getDrawable(), 0.6));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void theDefaultSpacingIsInDp() {
        HImageStrip strip = show(strip(list(LEFT, RIGHT, LEFT), "spacing", null));
        // -100 dp at density 1.5: each item starts 149 px before the previous one ends.
        assertEquals(-149, strip.getChildAt(1).getLeft() - strip.getChildAt(0).getRight());
    }

    @Test
    public void removingItemsKeepsTheSelectionAndTheGalleryConsistent() throws Exception {
        ImageStripWidget widget = strip(list(LEFT, RIGHT, LEFT, RIGHT, LEFT, RIGHT));
        HImageStrip strip = show(widget);
        // The selection at 5 must not outlive removeAll: after one item is added and 0 is
        // selected, a click on it keeps selectedIndex at 0.0.
        call("selectItem", widget, 5.0);
        call("removeAll", widget);
        call("addItem", widget, LEFT);
        call("selectItem", widget, 0.0);
        strip.performItemClick(strip.getChildAt(0), 0, 0);
        assertEquals(0.0, widget.getTable("selectedIndex"));

        // At 300 dp per item, fewer than 8 of the 10 items are laid out as children, so item 8 is
        // off screen.
        ImageStripWidget wide = strip(list(LEFT, RIGHT, LEFT, RIGHT, LEFT, RIGHT, LEFT, RIGHT, LEFT, RIGHT), "itemWidth", 300.0);
        HImageStrip few = show(wide);
        assertTrue(few.getChildCount() < 8);
        // Removing an item that has no child view must still bring the count from 10 to 9.
        call("removeAt", wide, 8.0);
        idle();
        assertEquals(9, few.getCount());
    }
}
