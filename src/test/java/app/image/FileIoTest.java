/*
 * Exercises the file functions of the script io namespace and the raw-bytes type through the same
 * engine entry points scripts use, inside an activity Robolectric starts so the app context and
 * its files directory exist. Each test builds File objects through the engine, calls io functions
 * by name with the io helper, and checks results through the engine or directly with java.io.File.
 * Read results come back as byte holders that text decodes as UTF-8. Numeric arguments are passed
 * as doubles, the way script numbers arrive.
 */
package app.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garsaza.SBISecure.OnlineOTP;
import com.solvavo.js.api.ImageSourceLibrary;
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

import java.io.File;
import java.nio.charset.StandardCharsets;

/** kony.io files and kony.types.RawBytes, called as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class FileIoTest {
    /**
     * Working directory under the app's files directory, set fresh by startApp before each test;
     * it exists on disk only once a test calls createDirectory or mkdirs.
     */
    private File root;

    @Before
    public void startApp() {
        // The activity is set up first so the engine and the application context exist before any
        // io call.
        Robolectric.buildActivity(OnlineOTP.class).setup();
        root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "io");
    }

    private static Object io(String method, Object... args) {
        // Engine calls return an array of results; the helper keeps only the first and turns a
        // null result array into null, so failures can be checked with assertNull.
        Object[] result = KonyJSVM.call("kony.io", method, args);
        return result == null ? null : result[0];
    }

    private static Object file(Object path) {
        // The path argument may be a String or a java.io.File; the failure test passes File
        // objects.
        return KonyJSVM.createJSObject("kony.io.File", new Object[] {path});
    }

    private static String text(Object rawBytes) {
        // Expects the value from read to be an ImageSource holding a byte array; any other type
        // fails here with a ClassCastException.
        return new String((byte[]) ((ImageSource) rawBytes).getData(), StandardCharsets.UTF_8);
    }

    @Test
    public void filesAreCreatedWrittenListedCopiedMovedAndRemoved() {
        Object dir = file(root.getPath() + "/docs");
        assertEquals(true, io("createDirectory", dir));
        assertEquals(true, io("isDirectory", dir));
        Object note = file(root.getPath() + "/docs/note.txt");
        assertEquals(false, io("exists", note));
        assertEquals(true, io("createFile", note));
        assertEquals(true, io("isFile", note));
        assertEquals(true, io("write", note, "ab"));
        // The fourth argument is the append flag: true puts "cd" after "ab", giving "abcd", while
        // the false flag below replaces the contents with "new".
        assertEquals(true, io("write", note, "cd", true));
        assertEquals("abcd", text(io("read", note)));
        assertEquals(true, io("write", note, "new", false));
        assertEquals("new", text(io("read", note)));

        // copyTo takes a target directory and a new name and answers the new File object, which is
        // then read back.
        Object copy = io("copyTo", note, root.getPath(), "copy.txt");
        assertEquals("new", text(io("read", copy)));
        assertEquals(true, io("rename", copy, "renamed.txt"));
        assertTrue(new File(root, "renamed.txt").isFile());
        // With a null name moveTo keeps the current name, so renamed.txt ends up in docs and is
        // gone from the root.
        Object moved = io("moveTo", copy, root.getPath() + "/docs", null);
        assertEquals(true, io("exists", moved));
        assertFalse(new File(root, "renamed.txt").exists());

        LuaTable list = (LuaTable) io("getFilesList", dir);
        // docs now holds note.txt and renamed.txt, so the length is 2.
        assertEquals(2, list.getTable("length"));
        // FileList functions take the list as their first argument; the index is a zero-based
        // double.
        Object first = KonyJSVM.call("kony.io.FileList", "getFile", list, 0.0)[0];
        assertEquals(true, io("isFile", first));

        // The true flag makes the removal recursive, which docs needs because it is not empty.
        io("remove", dir, true);
        assertEquals(false, io("exists", dir));
    }

    @Test
    public void fileFailuresAnswerNullOrFalse() {
        try {
            // A null path is rejected with a LuaError of code 100 rather than a false or null
            // answer.
            io("exists", (Object) null);
            fail();
        } catch (LuaError e) {
            assertEquals(100, e.code);
        }
        Object dir = file(new File(root, "full"));
        io("createDirectory", dir);
        Object inner = file(new File(root, "full/a.txt"));
        io("createFile", inner);

        assertNull(io("read", dir));
        assertNull(io("read", file(new File(root, "missing.txt"))));
        assertNull(io("getFilesList", inner));
        assertNull(io("copyTo", file(new File(root, "missing.txt")), root.getPath(), null));
        // With a null name the copy targets full/a.txt, which already exists, so the answer is
        // null.
        assertNull("copy onto an existing file", io("copyTo", inner, root.getPath() + "/full", null));
        // A number is not accepted as content, so write answers false; writing into a directory
        // answers false too.
        assertEquals(false, io("write", inner, 42.0));
        assertEquals(false, io("write", dir, "text"));
        io("createFile", file(new File(root, "full/b.txt")));
        // Renaming onto the name of an existing sibling, b.txt, answers false.
        assertEquals(false, io("rename", inner, "b.txt"));
        // Index 5 is past the two entries in full, so the call yields a null result.
        assertNull(KonyJSVM.call("kony.io.FileList", "getFile", io("getFilesList", dir), 5.0));

        io("remove", dir, false);
        assertEquals("a directory with files stays unless recursive", true, io("exists", dir));
    }

    @Test
    public void rawBytesAndImageSourceObjects() {
        // RawBytes is built from a byte array and is used as an ImageSource, the same type that
        // read returns.
        ImageSource bytes = (ImageSource) KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] {"xy".getBytes()});
        root.mkdirs();
        Object out = file(new File(root, "raw.bin"));
        assertEquals(true, io("write", out, bytes));
        // Bytes written from a RawBytes come back unchanged, with no text conversion.
        assertArrayEquals("xy".getBytes(), (byte[]) ((ImageSource) io("read", out)).getData());

        String name = ImageSourceLibrary.class.getName();
        ImageSourceObject source = (ImageSourceObject) KonyJSVM.createJSObject(name, new Object[0]);
        // Function 0 stores the remaining arguments under the key: one value as is, several as a
        // list, and a trailing nil is dropped, as the file case shows.
        KonyJSVM.getLibrary(name).execute(0, new Object[] {source, "raw", bytes});
        KonyJSVM.getLibrary(name).execute(0, new Object[] {source, "url", "http://127.0.0.1/a.png", "b.png"});
        KonyJSVM.getLibrary(name).execute(0, new Object[] {source, "file", "a.png", LuaNil.nil});
        assertEquals(bytes, source.getTable("raw"));
        assertEquals("b.png", ((LuaTable) source.getTable("url")).getTable(2.0));
        assertEquals("a.png", source.getTable("file"));
        // Both a call with a key but no value and a call to function 1 with null arguments must
        // fail with code 108.
        for (Object[] args : new Object[][] {{source, "raw"}, null}) {
            try {
                KonyJSVM.getLibrary(name).execute(args == null ? 1 : 0, args);
                fail();
            } catch (LuaError e) {
                assertEquals(108, e.code);
            }
        }
    }
}
