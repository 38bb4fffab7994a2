/*
 * Runnable posted when no activity can show a batch prompt. When run, it fills one result per
 * permission with 50001, the code checkSinglePermission returns for a denied permission, and
 * passes names and results to onBatchResult. Nothing is called unless the listener is a
 * PermissionCallback.
 */
package app.image;

import java.util.Arrays;

final class DeniedArrayCallback implements Runnable {
    private String[] permissions;
    private PermissionResultListener callback;

    DeniedArrayCallback(String[] permissions, PermissionResultListener callback) {
        this.permissions = permissions;
        this.callback = callback;
    }

    @Override
    public final void run() {
        int[] results = new int[this.permissions.length];
        Arrays.fill(results, 50001);
        if (this.callback instanceof PermissionCallback) {
            ((PermissionCallback) this.callback).onBatchResult(this.permissions, results);
        }
    }
}
