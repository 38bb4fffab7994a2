/*
 * Drives the image objects and the imaging library through the script engine's call path, with
 * real pixel data under native graphics, and checks sizes, pixels and error codes. The helpers
 * wrap each engine call so that only its first result comes back. They also build PNG input whose
 * two colour halves show which side of an image a crop keeps, and read dimensions back through the
 * image object's own getters. Every test first brings up the app's activity in startApp, and the
 * snapshot test attaches its view to that activity.
 */
package app.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.garsaza.SBISecure.OnlineOTP;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

/** kony.image objects and kony.ui.imagingAPI, called as the engine calls them, with real pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTest {
    /**
     * Holds the running activity so the snapshot test can add a widget's view to its content view.
     */
    private OnlineOTP activity;

    @Before
    public void startApp() {
        // setup() takes the activity through create, start and resume, so its content view exists
        // before a test adds to it.
        activity = Robolectric.buildActivity(OnlineOTP.class).setup().get();
    }

    /** A PNG, red on its left half and blue on its right. */
    static byte[] png(int width, int height) {
        // ARGB_8888 keeps full colour, so getPixel returns exactly the Color constants the tests
        // compare against.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // For width 6, columns 3 to 5 turn blue and 0 to 2 stay red; an odd width such as 5 starts
        // blue at x 2, giving blue the extra column.
        for (int x = width / 2; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so decoding these bytes gives back exactly the red and blue pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static Object imaging(String method, Object... args) {
        // A null result array and a missing first value both yield null, so calls such as rotate
        // that return nothing still pass through here; results after the first are dropped.
        Object[] result = KonyJSVM.call("kony.ui.imagingAPI", method, args);
        return result == null ? null : result[0];
    }

    static Object image(String method, Object... args) {
        Object[] result = KonyJSVM.call("kony.image", method, args);
        return result == null ? null : result[0];
    }

    static Object rawBytes(Object data) {
        // Wraps encoded bytes in the engine's RawBytes type, the form createImage takes for
        // encoded data.
        return KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] {data});
    }

    /**
     * add appends, so the values land at keys 1.0, 2.0 and so on, which the getTable(1.0) lookups
     * below rely on.
     */
    static LuaTable list(Object... values) {
        LuaTable table = new LuaTable();
        for (Object value : values) {
            table.add(value);
        }
        return table;
    }

    static void assertSize(double width, double height, Object image) {
        // The getters answer Double, so the expected sizes are doubles; boxed Integer values would
        // never compare equal.
        assertEquals(width, image("getImageWidth", image));
        assertEquals(height, image("getImageHeight", image));
    }

    static byte[] bytes(Object rawBytes) {
        // The RawBytes from getImageAsRawBytes is read through ImageSource, and its data is
        // expected to be a byte array.
        return (byte[]) ((ImageSource) rawBytes).getData();
    }

    @Test
    public void imagesAreMadeFromEachSourceAndChangedInPlace() {
        byte[] png = png(6, 4);
        Object image = imaging("createImage", rawBytes(png));
        assertSize(6, 4, image);
        // With no format and with 0.0, an unchanged image gives back exactly its input bytes.
        assertArrayEquals(png, bytes(image("getImageAsRawBytes", image)));
        assertArrayEquals(png, bytes(image("getImageAsRawBytes", image, 0.0)));

        // The rect reads x, y, width, height: starting at x 3 of the 6-wide image keeps the 3 by 4
        // blue right half, so pixel (0,0) is blue.
        image("cropToRect", image, list(3.0, 0.0, 3.0, 4.0));
        assertSize(3, 4, image);
        assertEquals(Color.BLUE, ((KonyImage) image).getBitmap().getPixel(0, 0));
        // A quarter turn swaps the sides, 3 by 4 becoming 4 by 3, while a full turn of 360 leaves
        // them as they are.
        image("rotate", image, 90.0);
        assertSize(4, 3, image);
        image("rotate", image, 360.0);
        assertSize(4, 3, image);
        // A factor of 2 doubles both sides: 4 by 3 becomes 8 by 6.
        image("scale", image, 2.0);
        assertSize(8, 6, image);
        // After compress, the bytes begin with the JPEG start-of-image marker 0xFFD8 while the
        // pixel size stays 8 by 6.
        image("compress", image, 0.5);
        byte[] jpeg = bytes(image("getImageAsRawBytes", image));
        assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
        assertSize(8, 6, image);

        // createImage also accepts an existing image, and the image type can be built directly
        // from a Bitmap.
        assertSize(8, 6, imaging("createImage", image));
        Object fromBitmap = KonyJSVM.createJSObject("kony.image.Image", new Object[] {((KonyImage) image).getBitmap()});
        assertSize(8, 6, fromBitmap);
        byte[] pngAgain = bytes(image("getImageAsRawBytes", fromBitmap, 0.0));
        // Asking for format 0.0 yields PNG, whose signature starts with the byte 0x89.
        assertEquals(0x89, pngAgain[0] & 0xFF);
        // A bare name is looked up as a packaged resource; only a positive width is checked, not
        // an exact size.
        Object named = imaging("createImage", "abc_ic_star_black_48dp.png");
        assertTrue((Double) image("getImageWidth", named) > 0);
    }

    @Test
    public void tilesAndRects() {
        Object image = imaging("createImage", rawBytes(png(6, 4)));
        // Splitting 6 by 4 into 2 by 2 tiles gives four tiles of 3 by 2.
        LuaTable tiles = (LuaTable) imaging("cropImageInTiles", image, 2.0, 2.0);
        assertEquals(4, tiles.size());
        for (Object tile : tiles.getArrayValues()) {
            assertSize(3, 2, tile);
        }
        // Tiles run column by column: tiles 1 and 2 form the red left column and tile 3 starts the
        // blue right one.
        assertEquals(Color.RED, ((KonyImage) tiles.getTable(2.0)).getBitmap().getPixel(0, 0));
        assertEquals("column by column", Color.BLUE, ((KonyImage) tiles.getTable(3.0)).getBitmap().getPixel(0, 0));

        // The single rect (4, 1, 2, 3) covers x 4 to 5 and y 1 to 3, all blue; tile pixel (1,2) is
        // source pixel (5,3).
        LuaTable rects = (LuaTable) imaging("cropImageInTilesForRects", image, list(list(4.0, 1.0, 2.0, 3.0)));
        assertSize(2, 3, rects.getTable(1.0));
        assertEquals(Color.BLUE, ((KonyImage) rects.getTable(1.0)).getBitmap().getPixel(1, 2));
    }

    @Test
    public void snapshotOfAWidget() {
        // A flex container sized 20px by 10px, built from an id and size table.
        FlexContainerWidget widget = new FlexContainerWidget(FlexContainerTest.table("id", "box", "width", "20px", "height", "10px"), null, null);
        try {
            // Before its view is attached and laid out, a snapshot fails with code 1001.
            imaging("createImageFromSnapShot", widget);
            fail();
        } catch (LuaError e) {
            assertEquals("not rendered yet", 1001, e.code);
        }
        View view = widget.getWidget();
        view.setBackgroundColor(Color.GREEN);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        // Idling the main looper runs the pending layout and draw, so the view reaches its 20 by
        // 10 size.
        shadowOf(Looper.getMainLooper()).idle();
        Object image = imaging("createImageFromSnapShot", widget);
        assertSize(20, 10, image);
        // The snapshot draws the view's green background, so an inner pixel is green.
        assertEquals(Color.GREEN, ((KonyImage) image).getBitmap().getPixel(5, 5));
    }

    @Test
    public void imageErrors() {
        // Each argument list pairs with the code at the same index: no argument 100, a number 101,
        // non-image bytes and an unknown name both 1000.
        Object[][] calls = {{}, {42.0}, {rawBytes(new byte[] {1, 2, 3})}, {"no_such_image"}};
        int[] codes = {100, 101, 1000, 1000};
        for (int i = 0; i < calls.length; i++) {
            try {
                imaging("createImage", calls[i]);
                fail();
            } catch (LuaError e) {
                assertEquals(codes[i], e.code);
            }
        }
        Object image = imaging("createImage", rawBytes(png(2, 2)));
        try {
            // A text angle is refused with 101.
            image("rotate", image, "left");
            fail();
        } catch (LuaError e) {
            assertEquals(101, e.code);
        }
        // A null image makes the getter yield null instead of raising.
        assertNull(image("getImageWidth", (Object) null));
    }
}
