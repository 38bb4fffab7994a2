package app.image;

import java.util.Arrays;

/**
 * Gives every requested permission 50001 when no activity exists.
 */
final class DeniedArrayCallback implements Runnable {
    private String[] permissions;
    private PermissionResultListener callback;

    DeniedArrayCallback(String[] strArr, PermissionResultListener permissionResultListener) {
        this.permissions = strArr;
        this.callback = permissionResultListener;
    }

    @Override
    public final void run() {
        // Listeners that are not PermissionCallback receive nothing.
        int[] iArr = new int[this.permissions.length];
        Arrays.fill(iArr, 50001);
        if (this.callback instanceof PermissionCallback) {
            ((PermissionCallback) this.callback).onBatchResult(this.permissions, iArr);
        }
    }
}
