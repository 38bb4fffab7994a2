/*
 * Each source is stored in the object's own table under its name. A missing extra value stores the
 * plain string; otherwise a two-element table holds the source and then the extra value.
 */
package app.image;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaTable;

/**
 * An image-source script object (ImageSourceLibrary): each named source is kept under its name, as
 * raw bytes, or as its source text with the optional third value beside it.
 */
public final class ImageSourceObject extends KonyJSObject {
	public void setImageSource(String name, ImageSource source) {
		setTable(name, source);
	}

	public void setSource(String name, String source, String extra) {
		if (extra == null) {
			setTable(name, source);
		} else {
			LuaTable entry = new LuaTable(2, 0);
			entry.add(source);
			entry.add(extra);
			setTable(name, entry);
		}
	}
}
