/*
 * Registers an empty method list, so scripts can only construct objects. createInstance wraps the
 * first argument, together with the engine handle, in an ImageSource.
 */
package app.image;

import com.solvavo.libintf.JSLibrary;

/**
 * The script class kony.types.RawBytes (KonyImage and FileObject create it through the engine): its
 * objects are ImageSources over the data given. It has no methods of its own.
 */
public final class RawBytesLibrary extends JSLibrary {
	private static final String[] methodNames = new String[0];

	public String[] getMethods() {
		return methodNames;
	}

	public Object[] execute(int methodId, Object[] args) {
		return null;
	}

	public Object createInstance(Object[] args, long handle) {
		// args must hold at least one element.
		return new ImageSource(args[0], handle);
	}

	public String getNameSpace() {
		return "kony.types.RawBytes";
	}
}
