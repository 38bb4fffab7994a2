/*
 * Exposes a file array to scripts as a list-like object: its length is read through getTable, and
 * each entry is wrapped as a script File object on demand by getFile.
 */
package app.image;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;

public final class FileListObject extends KonyJSObject {
	private File[] files;

	public FileListObject(File[] files, long nativeHandle) {
		this.files = files;
		this.handle = nativeHandle;
	}

	public final FileObject getFile(int index) {
		// An index outside zero to length minus one yields null instead of throwing.
		return index >= 0 && index < this.files.length ? (FileObject) KonyJSVM.createJSObject("kony.io.File", new Object[]{this.files[index]}) : null;
	}

	@Override
	public final Object getTable(Object key) {
		// Only the key "length" is answered, with zero when no array is held; every other key
		// yields null.
		return ((String) key).intern() == "length" ? Integer.valueOf(this.files != null ? this.files.length : 0) : null;
	}
}
