/*
 * Abstract PermissionCallback preset with batch and neverAskAgain on, so results arrive per
 * permission through onBatchResult.
 */
package app.image;

public abstract class ForcedPermissionCallback extends PermissionCallback {
    public ForcedPermissionCallback() {
        this.neverAskAgain = true;
        this.batch = true;
    }
}
