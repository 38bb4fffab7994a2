/*
 * Tests for KonyUtils' helpers, each called directly with input built in the test. The JSON tests
 * convert between JSON text and LuaTables both ways, including null handling, the flagged array
 * mode and error tables for bad input. The EXIF test builds a small JPEG around a single
 * orientation entry and checks the rotation read from it. The filter test uses a bitmap with one
 * vertical edge, and the map test offsets coordinates by metres along a heading.
 */
package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** KonyUtils: JSON and script tables, EXIF rotation, bitmap filters and map offsets. */
@RunWith(RobolectricTestRunner.class)
public class KonyUtilsTest {
    @Test
    public void jsonBecomesATableAndBack() throws Exception {
        // Leading whitespace is accepted, and JSON numbers come back as doubles.
        LuaTable table = KonyUtils.parseJsonToTable(" {\"a\":1,\"b\":[true,\"x\",null,{\"c\":2}],\"n\":null}");
        assertEquals(1.0, table.getTable("a"));
        // A null object value becomes the empty string, while a null inside an array is removed.
        assertEquals("", table.getTable("n"));
        LuaTable list = (LuaTable) table.getTable("b");
        assertEquals(3, list.size()); // the JSON null is dropped
        assertEquals(Boolean.TRUE, list.getTable(1.0));
        // With the null removed, the object at JSON position 4 moves to index 3.0.
        assertEquals(2.0, ((LuaTable) list.getTable(3.0)).getTable("c"));

        JSONObject back = new JSONObject(KonyUtils.tableToJsonString(table));
        assertEquals(1, back.getInt("a"));
        // Writing the table back gives the array without its null, since the null was lost when
        // parsing.
        assertEquals("[true,\"x\",{\"c\":2}]", back.getJSONArray("b").toString());
    }

    @Test
    public void jsonEdgeCases() {
        LuaTable bad = KonyUtils.parseJsonToTable("{oops");
        assertEquals(1013.0, bad.getTable("opstatus"));
        assertEquals("Middleware returned invalid JSON string.", bad.getTable("errmsg"));
        // A top-level JSON value that is neither an object nor an array produces the same error
        // table as invalid text.
        assertEquals(1013.0, KonyUtils.parseJsonToTable("7").getTable("opstatus"));

        // With a flag, nulls keep their place as nil; only a top-level array is read.
        LuaTable flagged = KonyUtils.parseJsonToTable("[1,null,[null,\"z\"]]", 1);
        assertSame(LuaNil.nil, flagged.getTable(2.0));
        assertSame(LuaNil.nil, ((LuaTable) flagged.getTable(3.0)).getTable(1.0));
        // Flag 2 on output writes LuaNil entries back as JSON null, so the text round-trips
        // unchanged.
        assertEquals("[1,null,[null,\"z\"]]", KonyUtils.tableToJsonString(flagged, 2));
        assertNull(KonyUtils.parseJsonToTable("{\"a\":1}", 1));
        assertNull(KonyUtils.parseJsonToTable(null, 1));

        // An empty table gives null, a table with both parts only its map, an empty one inside {}.
        assertNull(KonyUtils.tableToJsonString(new LuaTable()));
        LuaTable both = new LuaTable();
        both.add("listed");
        both.setTable("k", new LuaTable());
        // The list part, "listed", is left out and the empty nested table becomes {}.
        assertEquals("{\"k\":{}}", KonyUtils.tableToJsonString(both));
    }

    @Test
    public void exifOrientationGivesTheRotation() {
        assertEquals(90, KonyUtils.readExifRotation(jpegWithOrientation(6, false)));
        assertEquals(270, KonyUtils.readExifRotation(jpegWithOrientation(8, true)));
        assertEquals(0, KonyUtils.readExifRotation(jpegWithOrientation(2, false)));
        // A JPEG holding only start and end markers has no EXIF data and gives 0.
        assertEquals(0, KonyUtils.readExifRotation(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9}));
        assertEquals(0, KonyUtils.readExifRotation(null));
    }

    /** SOI, then an APP1 segment holding a TIFF header and one IFD entry: the orientation. */
    private static byte[] jpegWithOrientation(int orientation, boolean littleEndian) {
        byte[] tiff = littleEndian
                ? new byte[] {'I', 'I', 42, 0, 8, 0, 0, 0, 1, 0, 0x12, 0x01, 3, 0, 1, 0, 0, 0, (byte) orientation, 0, 0, 0, 0, 0, 0, 0}
                : new byte[] {'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) orientation, 0, 0, 0, 0, 0, 0};
        // The APP1 length counts its own 2 bytes, the 6 bytes of the "Exif" header and the TIFF
        // data: with the 26-byte TIFF block this gives 34.
        int length = 2 + 6 + tiff.length;
        // Four bytes of start and APP1 markers, the 34-byte segment and a 2-byte end marker make a
        // 40-byte array.
        byte[] jpeg = new byte[4 + length + 2];
        byte[] head = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, (byte) (length >> 8), (byte) length, 'E', 'x', 'i', 'f', 0, 0};
        System.arraycopy(head, 0, jpeg, 0, head.length);
        // The 12-byte head ends with the Exif header, so the TIFF data starts at offset 12.
        System.arraycopy(tiff, 0, jpeg, head.length, tiff.length);
        jpeg[jpeg.length - 2] = (byte) 0xFF;
        jpeg[jpeg.length - 1] = (byte) 0xD9;
        return jpeg;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void filtersChangeThePixels() {
        // Left half grey 100, right half grey 200.
        Bitmap bitmap = Bitmap.createBitmap(12, 6, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 12; x++) {
            for (int y = 0; y < 6; y++) {
                bitmap.setPixel(x, y, x < 6 ? Color.rgb(100, 100, 100) : Color.rgb(200, 200, 200));
            }
        }
        Bitmap sharp = KonyUtils.sharpenBitmap(bitmap, 1);
        assertEquals(Color.rgb(100, 100, 100), sharp.getPixel(1, 3));
        // The edge lies between x = 5 and x = 6: the dark side next to it goes to 0 and the bright
        // side to 255, while x = 1, far from the edge, stays at 100.
        assertEquals(Color.rgb(0, 0, 0), sharp.getPixel(5, 3));
        assertEquals(Color.rgb(255, 255, 255), sharp.getPixel(6, 3));
        // The 5x5 kernel keeps flat areas as they are too.
        Bitmap sharp5 = KonyUtils.sharpenBitmap(bitmap, 2);
        assertEquals(Color.rgb(100, 100, 100), sharp5.getPixel(1, 3));
        assertEquals(Color.rgb(200, 200, 200), sharp5.getPixel(10, 3));
        assertEquals(Color.rgb(0, 0, 0), sharp5.getPixel(5, 3));
        // The source bitmap still holds its value after both calls.
        assertEquals(Color.rgb(200, 200, 200), bitmap.getPixel(10, 3));

        Bitmap coloured = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        coloured.eraseColor(Color.rgb(200, 50, 10));
        Bitmap swapped = KonyUtils.applyChannelFilter(coloured, new float[] {0, 0, 1, 0}, new float[] {0, 1, 0, 0},
                new float[] {1, 0, 0, 0}, new float[] {0, 0, 0, 1}, new float[] {0, 20, 0, 0});
        // Red takes the old blue (10), green keeps 50 plus the 20 offset (70), and blue takes the
        // old red (200), giving (10, 70, 200).
        assertEquals(Color.rgb(10, 70, 200), swapped.getPixel(1, 1));
    }

    @Test
    public void mapPositionMovesByMetresAndHeading() {
        // At the equator 111195.08 m is one degree of longitude here, so moving east from 179.5
        // crosses the 180 line and wraps to -179.5.
        LatLng east = KonyUtils.offsetLatLng(new LatLng(0, 179.5), 111195.08, 90);
        assertEquals(0.0, east.latitude, 1e-6);
        assertEquals(-179.5, east.longitude, 1e-4);
        // Five times that distance due north moves the latitude from 10 to 15 and leaves the
        // longitude unchanged.
        LatLng north = KonyUtils.offsetLatLng(new LatLng(10, 20), 111195.08 * 5, 0);
        assertEquals(15.0, north.latitude, 1e-4);
        assertEquals(20.0, north.longitude, 1e-9);
    }
}
