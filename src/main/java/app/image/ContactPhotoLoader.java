/*
 * Loads a contact's photo as a Bitmap through a process-wide single instance. setResolver or
 * setContext must be called before loadPhoto. An explicit resolver takes priority, and otherwise
 * the context's resolver is used.
 */
package app.image;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;

/**
 * Loads a contact's photo for MediaUtil.loadBitmap.
 */
final class ContactPhotoLoader {
	private static final ContactPhotoLoader instance = new ContactPhotoLoader();
	private Context context;
	private ContentResolver resolver;

	static ContactPhotoLoader getInstance() {
		return instance;
	}

	void setContext(Context context) {
		this.context = context;
	}

	void setResolver(ContentResolver resolver) {
		this.resolver = resolver;
	}

	/** The photo of the contact that the Uri names, or null when it has none. */
	Bitmap loadPhoto(Uri contactUri) {
		// With neither field set, context is null and this line throws.
		ContentResolver contentResolver = resolver != null ? resolver : context.getContentResolver();
		// This answers a null stream for a contact with no photo, so loadPhoto returns null
		// without decoding.
		InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, contactUri);
		try {
			return in == null ? null : BitmapFactory.decodeStream(in);
		} finally {
			// The stream is closed even when decoding throws.
			StreamUtil.closeQuietly(in);
		}
	}
}
