/*
 * Runnable that reports status 50000 to one listener; requestPermissionGroup posts it for group
 * code -1, which needs no prompt.
 */
package app.image;

final class GrantedCallback implements Runnable {
    private PermissionResultListener callback;

    GrantedCallback(PermissionResultListener permissionResultListener) {
        this.callback = permissionResultListener;
    }

    @Override
    public final void run() {
        this.callback.onResult(50000);
    }
}
