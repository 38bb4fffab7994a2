/*
 * Keeps one Java-serialized object per key as a file in the app's private directory, so values
 * survive restarts. write replaces the key's file, and read deserializes it back. Both swallow
 * failures: read answers null, and write logs.
 */
package app.image;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The app's own storage: one serialized object per key, in a file of the app's private
 * directory, so that it outlives the process.
 */
public final class AppStorage {
    private final File dir;

    public AppStorage(Context context) {
        dir = context.getDir("AppStorage", Context.MODE_PRIVATE);
    }

    /** The object stored under the key, or null when there is none or it cannot be read. */
    public Object read(String key) {
        // The key is used directly as the file name inside dir.
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Replaces any earlier value. A value that is not Serializable fails the cast, and that is
     * logged like an I/O error.
     */
    public void write(String key, Object value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
            out.writeObject((Serializable) value);
        } catch (Exception e) {
            android.util.Log.e("AppStorage", "cannot write " + key, e);
        }
    }
}
