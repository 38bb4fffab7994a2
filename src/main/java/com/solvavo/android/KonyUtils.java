/*
 * Converts between JSON text and the Lua VM's LuaTable, reads the rotation from a JPEG's EXIF
 * data, runs convolution and colour-matrix filters on bitmaps, and moves a map coordinate by a
 * distance and heading. Parsing builds tables through recursive array and object walkers, and
 * serialisation walks a table's map part and list part back into org.json values. Each conversion
 * has a plain form and a form taking a flag that is passed unchanged down every level of
 * recursion. In the flagged forms JSON null and LuaNil map to each other. When
 * KonyMain.usesLeadingNullInArrays() is true, flag 1 drops a leading null while parsing and flag 2
 * adds one while serialising. Instance getters expose package-private string fields.
 */
package com.solvavo.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicConvolve3x3;
import android.support.v8.renderscript.ScriptIntrinsicConvolve5x5;

import com.google.android.gms.maps.model.LatLng;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KonyUtils
{
    String baseUrl;
    String sessionId;
    String deviceId;
    String appVersion;
    String appName;
    String locale;
    String platform;
    String bundleId;
    String buildId;
    String appDirectory;
    String sourceDir;

    public final String getSessionId()
    {
        return sessionId;
    }

    public final String getDeviceId()
    {
        return deviceId;
    }

    public final String getAppName()
    {
        return appName;
    }

    public final String getLocale()
    {
        return locale;
    }

    public final String getPlatform()
    {
        return platform;
    }

    public final String getBundleId()
    {
        return bundleId;
    }

    public final String getBuildId()
    {
        return buildId;
    }

    public final String getAppDirectory()
    {
        return appDirectory;
    }

    /**
     * Returns sourceDir, not appDirectory, so the two roots can differ.
     */
    public final String getAppDirectoryRoot()
    {
        return sourceDir;
    }

    public static LuaTable parseJsonToTable(String str)
    {
        LuaTable result = null;

        try
        {
            // This empty table survives only if parsing throws. On success it is replaced by the
            // converted table; on a JSONException it receives the error fields. For example, "abc"
            // does not start with '{', fails as an array, and yields a table holding only opstatus
            // 1013 and the error message.
            result = new LuaTable(2, 10);

            // Leading whitespace is ignored when picking the type; anything not starting with '{'
            // is parsed as an array.
            if(str.trim().startsWith("{"))
                result = jsonObjectToTable(new JSONObject(str));
            else
                result = jsonArrayToTable(new JSONArray(str));
        }
        catch(JSONException ex)
        {
            result.setTable("opstatus", new Double(1013));
            result.setTable("errmsg", "Middleware returned invalid JSON string.");
        }
        return result;
    }

    public static LuaTable parseJsonToTable(String json_string, int optional_flag)
    {
        // Only a JSON array is accepted: an object or malformed string throws inside, the trace is
        // printed and null is returned, as it is for null input.
        if(json_string != null)
        {
            try
            {
                JSONArray j = new JSONArray(json_string);
                return jsonArrayToTable(j, optional_flag);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return null;

    }

    public static int readExifRotation(byte[] jpegData){
        if(jpegData == null) return 0;

        // Walks JPEG marker segments from the start until the APP1 EXIF segment is found. Offset
        // then points at its TIFF header and length holds the bytes left in that segment, or
        // length is 0 if none was found.
        int offset = 0;
        int length = 0;

        // Each pass consumes one 0xFF prefix byte and stops at the first byte that is not one. The
        // offset + 3 bound keeps the later two-byte length read inside the array.
        while (offset + 3 < jpegData.length && (jpegData[offset++] & 0xFF) == 0xFF) {
            int marker = jpegData[offset] & 0xFF;

            // Check if the marker is a padding.
            if (marker == 0xFF) {
                // A repeated 0xFF is fill: offset was not moved past it, so the next pass reads it
                // as the prefix.
                continue;
            }
            offset++;

            // Check if the marker is SOI or TEM.
            if (marker == 0xD8 || marker == 0x01) {
                continue;
            }
            // Check if the marker is EOI or SOS.
            if (marker == 0xD9 || marker == 0xDA) {
                break;
            }
            // Get the length and check if it is reasonable.
            length = readBytesAsInt(jpegData, offset, 2, false);
            // The segment length counts its own two bytes, so a value below 2, or one running past
            // the buffer, ends the search with length 0 and the method returns 0.
            if (length < 2 || offset + length > jpegData.length) {
                length =  0;
                break;
            }

            // Break if the marker is EXIF in APP1.
            if (marker == 0xE1 && length >= 8 &&
                    readBytesAsInt(jpegData, offset + 2, 4, false) == 0x45786966 &&
                    readBytesAsInt(jpegData, offset + 6, 2, false) == 0) {
                // Skipping the 2-byte length and the 6-byte identifier leaves offset on the TIFF
                // header and length as the header-plus-data size.
                offset += 8;
                length -= 8;
                break;
            }

            // Skip other markers.
            offset += length;
            length = 0;
        }

        // More than the 8-byte TIFF header must remain before any directory entry can be read.
        if (length > 8) {
            // Identify the byte order.
            int tag = readBytesAsInt(jpegData, offset, 4, false);
            boolean littleEndian;
            if ((tag != 0x49492A00) && (tag != 0x4D4D002A)) {
                return 0;
            }
            if (tag == 0x49492A00) {
                littleEndian = true;
            } else {
                littleEndian = false;
            }

            // Get the offset and check if it is reasonable.
            int count = readBytesAsInt(jpegData, offset + 4, 4, littleEndian) + 2;
            if (count < 10 || count > length) {
                return 0;
            }
            offset += count;
            length -= count;

            // Get the count and go through all the elements.
            count = readBytesAsInt(jpegData, offset - 2, 2, littleEndian);

            // Each directory entry is 12 bytes, with the tag at its start and a short value 8
            // bytes in. The loop stops when entries run out or fewer than 12 bytes remain.
            while (count-- > 0 && length >= 12) {
                // Get the tag and check if it is orientation.
                tag = readBytesAsInt(jpegData, offset, 2, littleEndian);
                if (tag == 0x0112) {
                    int orientation =  readBytesAsInt(jpegData, offset + 8, 2, littleEndian);
                    // Only these four values map to degrees and any other value yields 0; for
                    // example, 6 read with the header's byte order returns 90.
                    switch (orientation)
                    {
                    case 1:
                        return 0;
                    case 3:
                        return 180;
                    case 6:
                        return 90;
                    case 8:
                        return 270;
                    }
                    return 0;
                }
                offset += 12;
                length -= 12;
            }
        }

        return 0;
    }

    private static int readBytesAsInt(byte[] jpegData, int offset, int length, boolean littleEndian) {

        // Big-endian reads run forward from offset, while little-endian reads start at the last
        // byte and step back, so both accumulate the most significant byte first. For bytes 12 34,
        // big-endian gives 0x1234 and little-endian gives 0x3412.
        int index = offset;
        int step = 1;
        if (littleEndian) {
            index += length - 1;
            step = -1;
        }

        int value = 0;
        while (length-- > 0) {
            value = (value << 8) | (jpegData[index] & 0xFF);
            index += step;
        }
        return value;
    }

    private static LuaTable jsonArrayToTable(JSONArray jArray) throws JSONException{
        LuaTable result = new LuaTable(10,0);

        for( int i = 0; i < jArray.length(); i++){
            Object element = jArray.get(i);
            // The position comes from the list's current size rather than from i, so a skipped
            // JSON null does not advance it.
            int index = result.list.size() + 1;
            if(element instanceof JSONArray){
                LuaTable tempTable = jsonArrayToTable((JSONArray)element);
                result.setTable(new Double(index), tempTable);
            }
            else if(element instanceof JSONObject){
                LuaTable tempTable = jsonObjectToTable((JSONObject)element);
                result.setTable(new Double(index), tempTable);
            }
            else if(element instanceof Number)
            {
                // Every JSON number, integer or not, is stored as a Double.
                Double temp = new Double(((Number)element).doubleValue());
                result.setTable(new Double(index), temp);
            }
            else if(!JSONObject.NULL.equals(element)){ // JSON null entries are skipped
                result.setTable(new Double(index), element);
            }
        }
        return result;
    }

    private static LuaTable jsonArrayToTable(JSONArray jArray, int optional_flag) throws JSONException{
        LuaTable result = new LuaTable(10,0);

        int i = 0;
        // The first element is dropped only when all three hold: flag 1, the global setting on,
        // and a JSON null in that slot. A null anywhere else is kept as LuaNil, so [null, 5] gives
        // a table with 5 at position 1.
        if(optional_flag == 1 && KonyMain.usesLeadingNullInArrays() && jArray.length() > 0 && JSONObject.NULL.equals(jArray.get(0)))
        {
            i = 1;
        }

        for(; i < jArray.length(); i++){
            Object element = jArray.get(i);
            int index = result.list.size() + 1;
            if(element instanceof JSONArray){
                LuaTable tempTable = jsonArrayToTable((JSONArray)element, optional_flag);
                result.setTable(new Double(index), tempTable);
            }
            else if(element instanceof JSONObject){
                LuaTable tempTable = jsonObjectToTable((JSONObject)element, optional_flag);
                result.setTable(new Double(index), tempTable);
            }
            else if(element instanceof Number)
            {
                Double temp = new Double(((Number)element).doubleValue());
                result.setTable(new Double(index), temp);
            }
            else if(JSONObject.NULL.equals(element)){
                result.setTable(new Double(index), LuaNil.nil);
            }
            else{
                result.setTable(new Double(index), element);
            }
        }
        return result;
    }

    private static LuaTable jsonObjectToTable(JSONObject jObject) throws JSONException {
        LuaTable result = new LuaTable(0,10);
        for(Iterator<?> it = jObject.keys(); it.hasNext();){
            Object key = it.next();
            // Lookup uses the key's string form, while the table is keyed by the iterator's object
            // itself.
            Object element = jObject.get(key.toString());
            if(element instanceof JSONArray){
                LuaTable tempTable = jsonArrayToTable((JSONArray)element);
                result.setTable(key, tempTable);
            }
            else if(element instanceof JSONObject){
                LuaTable tempTable = jsonObjectToTable((JSONObject)element);
                result.setTable(key, tempTable);
            }
            else if(element instanceof Number)
                result.setTable(key, new Double(((Number)element).doubleValue()));
            else if(JSONObject.NULL.equals(element)) // JSON null becomes an empty string
                result.setTable(key, "");
            else
                result.setTable(key, element);
        }
        return result;
    }

    private static LuaTable jsonObjectToTable(JSONObject jObject, int optional_flag) throws JSONException
    {
        LuaTable result = new LuaTable(0,10);
        for(Iterator<?> it = jObject.keys(); it.hasNext();){
            Object key = it.next();
            Object element = jObject.get(key.toString());
            if(element instanceof JSONArray){
                LuaTable tempTable = jsonArrayToTable((JSONArray)element, optional_flag);
                result.setTable(key, tempTable);
            }
            else if(element instanceof JSONObject){
                LuaTable tempTable = jsonObjectToTable((JSONObject)element, optional_flag);
                result.setTable(key, tempTable);
            }
            else if(element instanceof Number)
                result.setTable(key, new Double(((Number)element).doubleValue()));
            else if(JSONObject.NULL.equals(element)) // JSON null becomes LuaNil
                result.setTable(key, LuaNil.nil);
            else
                result.setTable(key, element);
        }
        return result;
    }

    public static JSONArray vectorToJsonArray(Vector vector) {
        JSONArray array = new JSONArray();

        for(int i = 0; i < vector.size(); i++) {
            Object value = vector.elementAt(i);

            // A nested table adds one or two entries. An empty table adds {}, a non-empty map adds
            // an object, and a non-empty list adds an array; a table with both parts adds the
            // object followed by the array as two separate elements.
            if(value instanceof LuaTable) {
                LuaTable value_table = (LuaTable)value;
                Hashtable hash = value_table.map;
                Vector vector2 = value_table.list;

                if (hash == null || hash.isEmpty())
                {
                    if (vector2 == null || vector2.size() == 0)
                    {
                        JSONObject new_table = new JSONObject();
                        try {
                            new_table = new JSONObject("{}");
                        }
                        catch (JSONException e) {
                        }
                        array.put(new_table);
                    }
                }

                if (hash != null && !hash.isEmpty()) {
                    JSONObject new_table = hashtableToJson(hash);
                    array.put(new_table);
                }

                if (vector2 != null && vector2.size() != 0) {
                    JSONArray new_table = vectorToJsonArray(vector2);
                    array.put(new_table);
                }

            } else if(value instanceof LuaNil) {
                // LuaNil becomes JSON null; every other value is put as it is.
                array.put(JSONObject.NULL);
            } else {
                array.put(value);
            }
        }


        return array;
    }


    public static JSONObject hashtableToJson(Hashtable hashtable) {

        JSONObject jObject = new JSONObject();

        Enumeration keys = hashtable.keys();

        while(keys.hasMoreElements()) {
            Object key = keys.nextElement();
            // Keys are cast to String when put, so a non-String key throws ClassCastException.
            Object value = hashtable.get(key);

            if(value instanceof LuaTable) {
                LuaTable value_table = (LuaTable) value;
                Hashtable hash = value_table.map;
                Vector vector = value_table.list;
                if (hash == null || hash.isEmpty())
                {
                    if (vector == null || vector.size() == 0)
                    {
                        try {
                            JSONObject new_table = new JSONObject("{}");
                            jObject.put((String)key, new_table);

                        }
                        catch (JSONException e) {
                        }
                    }
                }

                if(hash != null && !hash.isEmpty())
                {
                    JSONObject new_table = hashtableToJson(hash);
                    try {
                        jObject.put((String)key, new_table);
                    } catch (JSONException e) {
                    }

                }
                // When a table has both parts, the array is put after the object under the same
                // key, and JSONObject.put replaces, so only the list part remains.
                if(vector != null && vector.size()!= 0)
                {
                    JSONArray new_array = vectorToJsonArray(vector);
                    try {
                        jObject.put((String)key, new_array);
                    } catch (JSONException e) {
                    }
                }

            } else {
                // A put that throws JSONException is swallowed, leaving that key out of the
                // result.
                try {
                    jObject.put((String)key, value);
                } catch (JSONException e) {
                }
            }
        }

        return jObject;
    }

    private static JSONArray vectorToJsonArray(Vector vector, int optional_flag) {
        JSONArray array = new JSONArray();

        // With flag 2 and the global setting on, a JSON null is written first, matching what flag
        // 1 strips when parsing. Because the flag reaches nested lists, each nested array gets its
        // own leading null, so [a, b] becomes [null, a, b].
        if(optional_flag == 2 && KonyMain.usesLeadingNullInArrays())
        {
            array.put(JSONObject.NULL);
        }

        for(int i = 0; i < vector.size(); i++) {
            Object value = vector.elementAt(i);

            if(value instanceof LuaTable) {
                LuaTable value_table = (LuaTable)value;
                Hashtable hash = value_table.map;
                Vector vector2 = value_table.list;

                if (hash == null || hash.isEmpty())
                {
                    if (vector2 == null || vector2.size() == 0)
                    {
                        JSONObject new_table = new JSONObject();
                        try {
                            new_table = new JSONObject("{}");
                        }
                        catch (JSONException e) {
                        }
                        array.put(new_table);
                    }
                }

                if (hash != null && !hash.isEmpty()) {
                    JSONObject new_table = hashtableToJson(hash, optional_flag);
                    array.put(new_table);
                }

                if (vector2 != null && vector2.size() != 0) {
                    JSONArray new_table = vectorToJsonArray(vector2, optional_flag);
                    array.put(new_table);
                }

            } else if(value instanceof LuaNil) {
                array.put(JSONObject.NULL);
            } else {
                array.put(value);
            }
        }


        return array;
    }


    private static JSONObject hashtableToJson(Hashtable hashtable, int optional_flag) {

        JSONObject jObject = new JSONObject();

        Enumeration keys = hashtable.keys();

        while(keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = hashtable.get(key);

            if(value instanceof LuaTable) {
                LuaTable value_table = (LuaTable) value;
                Hashtable hash = value_table.map;
                Vector vector = value_table.list;
                if (hash == null || hash.isEmpty())
                {
                    if (vector == null || vector.size() == 0)
                    {
                        try {
                            JSONObject new_table = new JSONObject("{}");
                            jObject.put((String)key, new_table);

                        }
                        catch (JSONException e) {
                        }
                    }
                }

                if(hash != null && !hash.isEmpty())
                {
                    // The flag travels into nested maps, so lists found below them also get the
                    // leading null.
                    JSONObject new_table = hashtableToJson(hash, optional_flag);
                    try {
                        jObject.put((String)key, new_table);
                    } catch (JSONException e) {
                    }

                }
                if(vector != null && vector.size()!= 0)
                {
                    JSONArray new_array = vectorToJsonArray(vector, optional_flag);
                    try {
                        jObject.put((String)key, new_array);
                    } catch (JSONException e) {
                    }
                }

            } else {
                try {
                    jObject.put((String)key, value);
                } catch (JSONException e) {
                }
            }
        }

        return jObject;
    }

    public static String tableToJsonString(LuaTable table)
    {
        Hashtable hashtable = table.map;

        // A table with any map entries is written as an object and its list part is dropped. A
        // table with only list entries becomes an array, and an empty table returns null.
        if(hashtable != null && !hashtable.isEmpty()) {
            JSONObject jObject = hashtableToJson(hashtable);

            return jObject.toString();
        }

        Vector vector = table.list;

        if(vector != null && vector.size() != 0) {
            JSONArray jArray = vectorToJsonArray(vector);

            return jArray.toString();
        }

        return null;
    }

    public static String tableToJsonString(LuaTable table, int optional_flag)
    {
        Hashtable hashtable = table.map;

        if(hashtable != null && !hashtable.isEmpty()) {
            JSONObject jObject = hashtableToJson(hashtable, optional_flag);

            return jObject.toString();
        }

        Vector vector = table.list;

        if(vector != null && vector.size() != 0) {
            JSONArray jArray = vectorToJsonArray(vector, optional_flag);

            return jArray.toString();
        }

        return null;
    }

    private static Bitmap convolveBitmap(Bitmap bitmap, float[] coefficents, int kernel_size) {
        Bitmap output = null;
        // kernel_size 1 selects the 3x3 intrinsic with 9 coefficients and 2 selects the 5x5 with
        // 25; any other value returns null without touching the bitmap.
        if(kernel_size == 1) {
            RenderScript rs = RenderScript.create(KonyMain.getAppContext());
            Allocation input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, 1);
            // The result allocation reuses the input's type, so it matches the bitmap's dimensions
            // and element layout.
            Allocation result = Allocation.createTyped(rs, input.getType());
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            ScriptIntrinsicConvolve3x3 convolve = ScriptIntrinsicConvolve3x3.create(rs, Element.U8_4(rs));
            convolve.setCoefficients(coefficents);
            convolve.setInput(input);
            convolve.forEach(result);
            result.copyTo(output);
            // The script and context are destroyed only after copyTo has moved the result into the
            // Java bitmap; a fresh RenderScript context is created on every call.
            convolve.destroy();
            rs.destroy();
        } else if(kernel_size == 2) {
            RenderScript rs = RenderScript.create(KonyMain.getAppContext());
            Allocation input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, 1);
            Allocation result = Allocation.createTyped(rs, input.getType());
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            ScriptIntrinsicConvolve5x5 convolve = ScriptIntrinsicConvolve5x5.create(rs, Element.U8_4(rs));
            convolve.setCoefficients(coefficents);
            convolve.setInput(input);
            convolve.forEach(result);
            result.copyTo(output);
            convolve.destroy();
            rs.destroy();
        }
        return output;
    }

    /**
     * The weights sum to 1 for both sizes, so flat areas keep their brightness while differences
     * from neighbours are amplified.
     */
    public static Bitmap sharpenBitmap(Bitmap bitmap, int kernel_size) {
        // Any size other than 1 or 2 leaves this null, and convolveBitmap then returns null.
        float[] operatorCoeffs = null;

        if(kernel_size == 1) {
            operatorCoeffs = new float[] {0, -1, 0, -1, 5, -1, 0, -1, 0 };
        } else if(kernel_size == 2) {
            operatorCoeffs = new float[] { 0.0f, -1f, -1f,	-1f, 0f, -1f, -1.f, -1.f, -1.f, -1.f, -1.f, -1.f, 21.f,
                    -1.f, -1.f, -1.f, -1.f, -1.f,	-1.f, -1.f, 0.f, -1.f, -1.f, -1.f, 0.f};
        }

        return convolveBitmap(bitmap, operatorCoeffs, kernel_size);

    }

    public static Bitmap detectEdges(Bitmap bitmap, int kernel_size) {
        float[] operatorCoeffs = null;

        // Both kernels sum to 0, so a uniform area of value v gives 8v - 8v = 0 and only changes
        // in intensity remain.
        if(kernel_size == 1) {
            operatorCoeffs = new float[] { -1, -1, -1, -1, 8, -1, -1, -1, -1 };
        } else if(kernel_size == 2) {
            operatorCoeffs = new float[] { -1.f, -1.f, -1.f, -1.f, -1.f, -1.f, -1.f, -1.f, -1.f, -1.f, -1.f, -1.f, 24.f,
                    -1.f, -1.f, -1.f, -1.f, -1.f,	-1.f, -1.f, -1.f, -1.f, -1.f, -1.f, -1.f };
        }

        return convolveBitmap(bitmap, operatorCoeffs, kernel_size);
    }

    public static Bitmap embossBitmap(Bitmap bitmap, int kernel_size) {
        float[] operatorCoeffs = null;

        // Weights are negative toward the top-left and positive toward the bottom-right and sum to
        // 1, so flat areas keep their value while diagonal edges turn lighter or darker depending
        // on their direction.
        if(kernel_size == 1) {
            operatorCoeffs = new float[] { -2, -1, 0, -1, 1, 1, 0, 1, 2 };
        } else if(kernel_size == 2) {
            operatorCoeffs = new float[] { -3.f, -2.f, -1.f, 0.f, 0.f, -2.f, -1.f, -1.f, 0.f, 0.f, -1.f, -1.f, 1.f,
                    1.f, 1.f, 0.f, 0.f, 1.f,	1.f, 2.f, 0.f, 0.f, 1.f, 2.f, 3.f };
        }

        return convolveBitmap(bitmap, operatorCoeffs, kernel_size);
    }

    public static Bitmap applyChannelFilter(Bitmap bitmap, float[] rCoeffs, float[] gCoeffs, float[] bCoeffs, float[] aCoeffs, float[] roffsets)
    {
        Bitmap processedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(processedBitmap);
        Paint paint = new Paint();
        // Builds the 4x5 colour matrix row by row: each output channel is its four coefficients
        // applied to R, G, B and A, plus that row's entry of roffsets, which supplies the offset
        // for all four channels. Each array needs at least four elements; rCoeffs {1,0,0,0} with
        // offset 0 copies red unchanged.
        float[] colorCoeffs = new float[]
                { rCoeffs[0], rCoeffs[1], rCoeffs[2], rCoeffs[3], roffsets[0],
                  gCoeffs[0], gCoeffs[1], gCoeffs[2], gCoeffs[3], roffsets[1],
                  bCoeffs[0], bCoeffs[1], bCoeffs[2], bCoeffs[3], roffsets[2],
                  aCoeffs[0], aCoeffs[1], aCoeffs[2], aCoeffs[3], roffsets[3] };
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorCoeffs);
        paint.setColorFilter(filter);
        // Drawing the source through the filtered paint at 0,0 writes the transformed pixels into
        // the new same-size bitmap.
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return processedBitmap;
    }

    public static LatLng offsetLatLng(LatLng position, double distance, double heading)
    {
        // Dividing by the constant gives the angular distance the spherical formulas below use, so
        // distance must be in the constant's unit.
        double angularDistance = distance / 6371009.0D;
        // Heading is in degrees clockwise from north. Heading 0 gives sin(lat + d) for the new
        // latitude and atan2(0, ...) = 0 for the longitude change, so the point moves straight
        // north.
        double headingRadians = Math.toRadians(heading);
        double latitudeRadians = Math.toRadians(position.latitude);
        double longitudeRadians = Math.toRadians(position.longitude);
        double cos = Math.cos(angularDistance);
        double sin = Math.sin(angularDistance);
        double sinLatitude = Math.sin(latitudeRadians);
        // sin now holds sin(d)·cos(lat), shared by the latitude term and the longitude numerator.
        sin *= Math.cos(latitudeRadians);
        double sinNewLatitude = (cos * sinLatitude) + (Math.cos(headingRadians) * sin);
        return new LatLng(Math.toDegrees(Math.asin(sinNewLatitude)), Math.toDegrees(longitudeRadians + Math.atan2(sin * Math.sin(headingRadians), cos - (sinLatitude * sinNewLatitude))));
    }

}
