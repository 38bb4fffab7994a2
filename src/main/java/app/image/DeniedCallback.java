/*
 * Runnable that reports status 50001 to one listener; requestPermissionGroup posts it when a group
 * cannot be prompted.
 */
package app.image;

final class DeniedCallback implements Runnable {
    private PermissionResultListener callback;

    DeniedCallback(PermissionResultListener permissionResultListener) {
        this.callback = permissionResultListener;
    }

    @Override
    public final void run() {
        this.callback.onResult(50001);
    }
}
