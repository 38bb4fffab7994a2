/*
 * Exposes the imaging functions to the scripting VM as a library. getMethods() lists the names,
 * and the VM calls execute() with the position of a name in that array as the index. Each case
 * checks or casts its parameters, then either builds objects through KonyJSVM or calls KonyImage
 * statics, and hands back the result in a one-element array.
 */
package app.image;

import android.graphics.Rect;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Vector;

public final class ImagingLibrary implements Library {

	private String[] methodNames;
	{
		methodNames = new String[] { "createImage", "createImageFromSnapShot", "cropImageInTiles", "cropImageInTilesForRects", "findImageInGallery" };
	}

	public final String[] getMethods() {
		return methodNames;
	}

	/**
	 * Returns null rather than an empty array when a case yields no result, such as a crop that
	 * produced no images.
	 */
	public final Object[] execute(int index, Object[] parameters) {
		Object result = null;
		switch (index) {
		// 0 - createImage
		case 0: {
			if (parameters != null && parameters.length != 0) {
				Object param = parameters[0];
				if (param instanceof ImageSource || param instanceof String || param instanceof KonyImage) {
					result = KonyJSVM.createJSObject("kony.image.Image", parameters);
				} else {
					throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.image.createImage()");
				}
			} else {
				throw new LuaError(100, "Error", "Empty parameters passed to kony.image.createImage()");
			}
			break;
		}
		// 1- createImageFromSnapShot
		case 1: {
			if (parameters != null && parameters.length != 0) {
				Object param = parameters[0];
				if (param instanceof LuaWidget) {
					result = KonyJSVM.createJSObject("kony.image.Image", parameters);
				} else {
					throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.image.createImageFromSnapshot()");
				}
			} else {
				throw new LuaError(100, "Error", "Empty parameters passed to kony.image.createImageFromSnapshot()");
			}
			break;
		}
		// 2- cropImageInTiles
		case 2: {
			KonyImage image = (KonyImage) parameters[0];
			// Script numbers arrive as Double and are truncated, so 2.9 columns becomes 2.
			// cropInTiles turns a zero or negative count into 1.
			int numberOfColumns = ((Double) parameters[1]).intValue();
			int numberOfRows = ((Double) parameters[2]).intValue();
			KonyImage images[] = KonyImage.cropInTiles(image, numberOfColumns, numberOfRows);
			if (images != null && images.length > 0) {
				LuaTable imagesArray = new LuaTable(images.length, 0);
				result = imagesArray;
				int i = 0;
				for (i = 0; i < images.length; i++) {
					imagesArray.list.add(images[i]);
				}
			}
			break;
		}
		// 3 - cropImageInTilesForRects
		case 3: {
			KonyImage image = (KonyImage) parameters[0];
			LuaTable rectsArray = (LuaTable) parameters[1];
			// Each entry is itself a table of four numbers read as left, top, width and height,
			// because decodeRegions treats right and bottom as a size: {10, 20, 30, 40} crops 30
			// by 40 pixels starting at (10, 20).
			Vector listOfIndices = rectsArray.list;
			int size = listOfIndices.size();
			int i = 0;
			Rect[] rects = new Rect[size];
			for (i = 0; i < size; i++) {
				Vector list = ((LuaTable) listOfIndices.get(i)).list;
				Rect rect = new Rect(((Double) list.get(0)).intValue(), ((Double) list.get(1)).intValue(), ((Double) list.get(2)).intValue(), ((Double) list.get(3)).intValue());
				rects[i] = rect;
			}
			KonyImage images[] = KonyImage.cropRects(image, rects);
			if (images != null && images.length > 0) {
				LuaTable imagesArray = new LuaTable(images.length, 0);
				result = imagesArray;
				for (i = 0; i < images.length; i++) {
					imagesArray.list.add(images[i]);
				}
			}
			break;
		}

		// findImageInGallery: the table argument is passed on whole, and the result is a RawBytes
		// object, or null when nothing is found or the permission status does not allow the
		// search.
		case 4: {
			if (parameters != null && parameters.length != 0) {
				Object param = parameters[0];
				if (param instanceof LuaTable) {
					result = KonyImage.findInGallery(parameters[0]);
				} else {
					throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.image.findImageInGallery()");
				}
			} else {
				throw new LuaError(100, "Error", "Empty parameters passed to kony.image.findImageInGallery()");
			}
			break;
		}
		}
		if (result != null) {
			return new Object[] { result };
		}
		return null;
	}

	public final String getNameSpace() {
		return "kony.ui.imagingAPI";
	}

}
