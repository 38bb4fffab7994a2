/*
 * Shared by every context here; the support library caches one per RenderScript context.
 */
package android.support.v8.renderscript;

/**
 * Stand-in for the support RenderScript element type: only U8_4, four 8-bit channels per cell.
 */
public class Element {
    private static final Element U8_4 = new Element();

    public static Element U8_4(RenderScript rs) {
        return U8_4;
    }
}
