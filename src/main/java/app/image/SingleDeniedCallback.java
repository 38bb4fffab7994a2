/*
 * Runnable that reports 50001 to one listener; requestPermission posts it when no activity can
 * show the prompt.
 */
package app.image;

final class SingleDeniedCallback implements Runnable {
    private PermissionResultListener callback;

    SingleDeniedCallback(PermissionResultListener permissionResultListener) {
        this.callback = permissionResultListener;
    }

    @Override
    public final void run() {
        this.callback.onResult(50001);
    }
}
