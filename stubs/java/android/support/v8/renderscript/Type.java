package android.support.v8.renderscript;

/**
 * Stand-in for the support RenderScript allocation type: a 2D size of four-byte cells.
 */
public class Type {
    final int width;
    final int height;

    Type(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
