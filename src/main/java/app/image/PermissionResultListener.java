/*
 * Callback that receives one integer permission status, for example 50002 when every requested
 * permission was granted.
 */
package app.image;

public interface PermissionResultListener {
    void onResult(int i);
}
