/*
 * Holds what is needed to finish a gallery save once the user agrees: the place, the image, and
 * the callbacks.
 */
package app.image;

import android.graphics.Bitmap;

/**
 * A gallery overwrite that waits for the user's consent (MediaUtil.handleOverwriteResult).
 */
final class PendingSave {
	String albumName;
	String imageName;
	String extension;
	Bitmap bitmap;
	Object successCallback;
	Object failureCallback;
}
