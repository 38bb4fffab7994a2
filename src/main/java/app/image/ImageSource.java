/*
 * Wraps one piece of image or file data of one of four kinds, together with the handle the script
 * object stores. getContentType classifies the data by its runtime type, and getInputStream turns
 * any kind into a stream for readers.
 */
package app.image;

import android.graphics.Bitmap;
import android.net.Uri;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The script class kony.types.RawBytes: image or file data held as a Uri, a Bitmap, a byte[] or an
 * InputStream. The content type tells them apart; a stream can be read once, so KonyImage decodes it
 * once and keeps the Bitmap.
 */
public class ImageSource extends KonyJSObject {
	/**
	 * These are the codes getContentType returns; CONTENT_URI is also the fallback for data that
	 * is none of the other three types, including null.
	 */
	static final int CONTENT_URI = 1003;
	static final int CONTENT_BITMAP = 1004;
	static final int CONTENT_BYTES = 1005;
	static final int CONTENT_STREAM = 1006;

	private final Object data;

	public ImageSource(Object data, long handle) {
		this.data = data;
		this.handle = handle;
	}

	public int getContentType() {
		if (data instanceof Bitmap) {
			return CONTENT_BITMAP;
		} else if (data instanceof byte[]) {
			return CONTENT_BYTES;
		} else if (data instanceof InputStream) {
			return CONTENT_STREAM;
		}
		return CONTENT_URI;
	}

	public Object getData() {
		return data;
	}

	/**
	 * The data as a stream: a Uri through the content resolver (android.resource, content and file
	 * Uris), a Bitmap as PNG.
	 */
	public InputStream getInputStream() throws IOException {
		if (data instanceof Uri) {
			return KonyMain.getAppContext().getContentResolver().openInputStream((Uri) data);
		} else if (data instanceof byte[]) {
			// Each call wraps the same array in a new stream, so byte data can be read repeatedly.
			return new ByteArrayInputStream((byte[]) data);
		} else if (data instanceof Bitmap) {
			// A Bitmap is re-encoded as PNG in memory on every call; PNG is lossless, so the
			// quality of 100 has no effect.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			((Bitmap) data).compress(Bitmap.CompressFormat.PNG, 100, out);
			return new ByteArrayInputStream(out.toByteArray());
		} else if (data instanceof InputStream) {
			// The stream itself is returned, not a copy, so it can be consumed only once across
			// all callers.
			return (InputStream) data;
		}
		// Reached for null data or any type other than the four above.
		throw new IOException("No data in the raw bytes");
	}
}
