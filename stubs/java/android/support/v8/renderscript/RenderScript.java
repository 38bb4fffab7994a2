/*
 * create ignores its context and destroy does nothing; the support library's context holds native
 * resources.
 */
package android.support.v8.renderscript;

import android.content.Context;

/**
 * Stand-in for the support library's RenderScript context (not served): there is no RenderScript
 * runtime here, so the context holds nothing and the intrinsics run in Java.
 */
public class RenderScript {
    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
