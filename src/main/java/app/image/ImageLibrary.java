/*
 * Registers the kony.image script namespace. createInstance builds a KonyImage from one of five
 * source kinds, and execute dispatches a call by its position in the name array from getMethods.
 * The first argument of each call is the target image; without it, execute returns null and
 * dispatches nothing. Script numbers arrive as Double and are narrowed per method. Only the
 * raw-byte, width and height queries produce a result, wrapped in a one-element array.
 */
package app.image;

import android.graphics.Bitmap;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public final class ImageLibrary extends JSLibrary {

	private static final String[] methodNames;

	static {
		// Each name's position is the methodId that execute switches on, so "scale" at position 4
		// reaches case 4.
		final String[] names = new String[]{"getImageAsRawBytes", "getImageWidth", "getImageHeight", "cropToRect", "scale", "compress", "writeToMediaGallery", "rotate"};
		methodNames = names;
	}

	@Override
	public final String[] getMethods() {
		return methodNames;
	}

	@Override
	public final Object[] execute(final int methodId, final Object[] args) {
		KonyImage image = args != null && args.length != 0 ? (KonyImage) args[0] : null;
		if (image == null) {
			return null;
		} else {
			Object result = null;
			switch (methodId) {
				case 0:
					// An optional second number is narrowed to int; without it -1 is passed.
					Object rawBytes = image.toRawBytes(args.length > 1 ? ((Double) args[1]).intValue() : -1);
					result = rawBytes;
					break;
				case 1:
					int width = image.getWidth();
					result = new Double(width);
					break;
				case 2:
					int height = image.getHeight();
					result = new Double(height);
					break;
				case 3:
					// Crop rectangle is passed as a table of four numbers
					Vector rect = ((LuaTable) args[1]).list;
					// The table's list entries 0 to 3 are narrowed to int and passed to crop in
					// that order.
					image.crop(((Double) rect.get(0)).intValue(), ((Double) rect.get(1)).intValue(), ((Double) rect.get(2)).intValue(), ((Double) rect.get(3)).intValue());
					break;
				case 4:
					image.scale(((Double) args[1]).floatValue());
					break;
				case 5:
					// The first argument to compress is fixed at 1; the script supplies only the
					// second, as a float.
					image.compress(1, ((Double) args[1]).floatValue());
					break;
				case 6:
					if (args.length > 1) {
						image.writeToGallery(args[1]);
					} else {
						image.writeToGallery(null);
					}
					break;
				case 7:
					image.rotate(args);
					break;
			}

			return result != null ? new Object[]{result} : null;
		}
	}

	@Override
	public final Object createInstance(final Object[] args, final long nativeHandle) {
		if (args == null || args.length == 0) {
			throw new LuaError(100, "Error", "Empty parameters passed to kony.image.createImage()");
		} else {
			Object source = args[0];
			// Sources are tested in this order; any other type, null included, raises error 101.
			if (source instanceof ImageSource) {
				return new KonyImage((ImageSource) source, nativeHandle);
			} else if (source instanceof String) {
				return new KonyImage((String) source, nativeHandle);
			} else if (source instanceof KonyImage) {
				return new KonyImage((KonyImage) source, nativeHandle);
			} else if (source instanceof LuaWidget) {
				return new KonyImage((LuaWidget) source, nativeHandle);
			} else if (source instanceof Bitmap) {
				return new KonyImage((Bitmap) source, nativeHandle);
			} else {
				throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.image.createImage()");
			}
		}
	}

	@Override
	public final String getNameSpace() {
		return "kony.image";
	}
}
