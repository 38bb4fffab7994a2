/*
 * Script binding for kony.io.FileList. Method id 0 corresponds to getFile, and instances wrap the
 * File array that FileObject.getFilesList passes. execute answers a one-element result array, or
 * null when there is no file.
 */
package app.image;

import com.solvavo.libintf.JSLibrary;

import java.io.File;

/**
 * The script class kony.io.FileList, the result of kony.io.File's getFilesList: its length, and
 * getFile(index), which answers the kony.io.File of that entry.
 */
public final class FileListLibrary extends JSLibrary {
	private static final String[] methodNames = new String[] { "getFile" };

	public String[] getMethods() {
		return methodNames;
	}

	public Object[] execute(int methodId, Object[] args) {
		// Any method id other than 0, or getFile answering null, gives a null result rather than
		// an empty array.
		Object file = methodId == 0 ? ((FileListObject) args[0]).getFile(((Number) args[1]).intValue()) : null;
		return file != null ? new Object[] { file } : null;
	}

	public Object createInstance(Object[] args, long handle) {
		// args[0] must be a File array, as getFilesList supplies.
		return new FileListObject((File[]) args[0], handle);
	}

	public String getNameSpace() {
		return "kony.io.FileList";
	}
}
