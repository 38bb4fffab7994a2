/*
 * create ignores the element; the support library rejects element types it does not support.
 */
package android.support.v8.renderscript;

/**
 * Stand-in for the support RenderScript 5x5 convolution intrinsic, done in Java (Convolution).
 */
public class ScriptIntrinsicConvolve5x5 extends Convolution {
    private ScriptIntrinsicConvolve5x5() {
        super(5);
    }

    public static ScriptIntrinsicConvolve5x5 create(RenderScript rs, Element element) {
        return new ScriptIntrinsicConvolve5x5();
    }
}
