/*
 * createFromBitmap ignores its RenderScript, mipmap and usage arguments here; the support library
 * uses them when it allocates.
 */
package android.support.v8.renderscript;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Stand-in for the support RenderScript Allocation: a copy of a bitmap's pixel bytes (four
 * channels a cell, in the bitmap's own memory order) that the Java intrinsics read and write.
 */
public class Allocation {
    public enum MipmapControl { MIPMAP_NONE }

    final Type type;
    final byte[] cells;

    private Allocation(Type type) {
        this.type = type;
        this.cells = new byte[type.width * type.height * 4];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap, MipmapControl mips, int usage) {
        Allocation allocation = new Allocation(new Type(bitmap.getWidth(), bitmap.getHeight()));
        bitmap.copyPixelsToBuffer(ByteBuffer.wrap(allocation.cells));
        return allocation;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    public void copyTo(Bitmap bitmap) {
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(cells));
    }
}
