/*
 * The media scanner API requires a callback; this one ignores the path and uri it receives.
 */
package app.image;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * The media scanner's answer to a rescan of an overwritten picture; nothing waits for it.
 */
final class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
	@Override
	public void onScanCompleted(String path, Uri uri) {
	}
}
