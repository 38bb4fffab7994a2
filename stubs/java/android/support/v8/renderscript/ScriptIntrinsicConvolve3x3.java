/*
 * create ignores the element; the support library rejects element types it does not support.
 */
package android.support.v8.renderscript;

/**
 * Stand-in for the support RenderScript 3x3 convolution intrinsic, done in Java (Convolution).
 */
public class ScriptIntrinsicConvolve3x3 extends Convolution {
    private ScriptIntrinsicConvolve3x3() {
        super(3);
    }

    public static ScriptIntrinsicConvolve3x3 create(RenderScript rs, Element element) {
        return new ScriptIntrinsicConvolve3x3();
    }
}
