/*
 * Script object that wraps one File for kony.io.File. Copy and move build a target in the named
 * directory and never overwrite an existing file. Their results are new kony.io.File objects made
 * through KonyJSVM. moveTo and rename also repoint this object at the new path. Reads and writes
 * go through StreamUtil and the writeBytes helper, and I/O errors become null or false.
 */
package app.image;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The script class kony.io.File (FileIoLibrary): a file or directory by path. Failures give null or
 * false to the script rather than an error.
 */
public final class FileObject extends KonyJSObject {
	private File file;

	public FileObject(String path, long handle) {
		this(new File(path), handle);
	}

	public FileObject(File file, long handle) {
		this.file = file;
		this.handle = handle;
	}

	/** Copies the file, or a directory with its contents, into dir (under newName when given). */
	public Object copyTo(String dir, String newName) {
		File target = targetIn(dir, newName);
		// The copy is made first; the new script object is created only if every file copied.
		if (target == null || !copy(file, target)) {
			return null;
		}
		return KonyJSVM.createJSObject("kony.io.File", new Object[] { target });
	}

	/** Moves the file into dir (under newName when given); this object then names the new place. */
	public Object moveTo(String dir, String newName) {
		File target = targetIn(dir, newName);
		// moveTo uses renameTo; if that reports failure, the result is null and this object keeps
		// its old path.
		if (target == null || !file.renameTo(target)) {
			return null;
		}
		file = target;
		return KonyJSVM.createJSObject("kony.io.File", new Object[] { target });
	}

	/** Deletes the file, or the directory; a directory that is not empty only when recursive. */
	public void remove(Boolean recursive) {
		// A non-recursive delete of a directory that is not empty fails quietly; the result is not
		// reported.
		delete(file, recursive != null && recursive);
	}

	public Object rename(String name) {
		if (name == null) {
			return false;
		}
		// The new name stays in the same parent directory, and an existing name is refused.
		File target = new File(file.getParentFile(), name);
		if (target.exists() || !file.renameTo(target)) {
			return false;
		}
		file = target;
		return true;
	}

	public Object createFile() {
		try {
			File parent = file.getParentFile();
			if (parent != null) {
				// Missing parent directories are created first. createNewFile answers false if the
				// file already exists.
				parent.mkdirs();
			}
			return file.createNewFile();
		} catch (IOException e) {
			return false;
		}
	}

	public Object createDirectory() {
		return file.mkdirs();
	}

	public Object exists() {
		return file.exists();
	}

	/** The directory's entries as a kony.io.FileList, or null when this is no directory. */
	public Object getFilesList() {
		File[] files = file.listFiles();
		if (files == null) {
			return null;
		}
		return KonyJSVM.createJSObject("kony.io.FileList", new Object[] { files });
	}

	public Object isFile() {
		return file.isFile();
	}

	public Object isDirectory() {
		return file.isDirectory();
	}

	/** The contents as kony.types.RawBytes, or null when the file cannot be read. */
	public Object read() {
		if (!file.isFile()) {
			return null;
		}
		try {
			return KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] { StreamUtil.readAll(new FileInputStream(file)) });
		} catch (IOException e) {
			return null;
		}
	}

	/** Writes a String (UTF-8) or raw bytes, appending or replacing; answers whether it was written. */
	public Object write(Object data, Boolean append) {
		byte[] bytes;
		try {
			if (data instanceof String) {
				bytes = ((String) data).getBytes(StandardCharsets.UTF_8);
			} else if (data instanceof ImageSource) {
				// Raw bytes are read from the ImageSource's stream; any other data type is refused
				// with false.
				bytes = StreamUtil.readAll(((ImageSource) data).getInputStream());
			} else {
				return false;
			}
			return writeBytes(file, bytes, append != null && append);
		} catch (IOException e) {
			return false;
		}
	}

	private File targetIn(String dir, String newName) {
		if (dir == null || !file.exists()) {
			return null;
		}
		File target = new File(dir, newName != null ? newName : file.getName());
		// An existing target gives null, so copyTo and moveTo refuse instead of overwriting.
		return target.exists() ? null : target;
	}

	private static boolean copy(File from, File to) {
		if (from.isDirectory()) {
			// mkdirs fails when the target directory already exists, so a copied directory must be
			// new.
			if (!to.mkdirs()) {
				return false;
			}
			for (File child : from.listFiles()) {
				// The first failing entry stops the copy; entries already copied stay in place.
				if (!copy(child, new File(to, child.getName()))) {
					return false;
				}
			}
			return true;
		}
		try {
			to.getParentFile().mkdirs();
			return writeBytes(to, StreamUtil.readAll(new FileInputStream(from)), false);
		} catch (IOException e) {
			return false;
		}
	}

	private static boolean delete(File file, boolean recursive) {
		// listFiles gives null for a plain file, so only directories recurse.
		File[] children = file.listFiles();
		if (recursive && children != null) {
			for (File child : children) {
				// Children's results are ignored; if any remain, the final delete of the directory
				// fails.
				delete(child, true);
			}
		}
		return file.delete();
	}

	private static boolean writeBytes(File file, byte[] bytes, boolean append) throws IOException {
		// append true adds to the end; false truncates first. The stream is closed even when the
		// write throws.
		OutputStream out = new FileOutputStream(file, append);
		try {
			out.write(bytes);
			return true;
		} finally {
			StreamUtil.closeQuietly(out);
		}
	}
}
