/*
 * Exposes twelve file operations under kony.io on FileObject instances. createInstance builds a
 * FileObject from a String path or a File together with a handle. execute takes that object as its
 * first parameter, reads any later parameters by position, calls the matching FileObject method
 * and wraps a non-null result in a one-element array.
 */
package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

import java.io.File;

import app.image.FileObject;

public final class FileIoLibrary extends JSLibrary {
	private static final String[] methodNames = new String[]{
		"copyTo", "moveTo", "remove", "rename", "createFile", "createDirectory", "exists", "getFilesList",
		"isFile", "isDirectory", "read", "write"};
	
	public String[] getMethods() {
		return methodNames;
	}
	
	
	public Object[] execute(int methodId, Object[] aParams) {		
		Object result = null;
		int length = aParams.length;
		// A missing or null first parameter raises error 100 before any operation is chosen.
		FileObject selected = (FileObject)(length > 0 ? aParams[0] : null);
		if(selected == null) {
			throw new LuaError("File object cannot be null", 100);
		}
		
		switch(methodId) {
		
		case 0:
			// Missing optional arguments become null instead of raising an error, so copyTo called
			// with only the file passes (null, null).
			result = selected.copyTo(length >= 2 ? (String)aParams[1] : null,
							length >= 3 ? (String)aParams[2] : null);
			break;
		case 1:
			result = selected.moveTo(length >= 2 ? (String)aParams[1] : null,
							length >= 3 ? (String)aParams[2] : null);
			break;
		case 2:
			// Without a flag, remove is passed false, and since its return value is discarded,
			// execute returns null for this id.
			selected.remove(length >= 2 ? (Boolean)aParams[1] : Boolean.valueOf(false));
			break;
		case 3:
			result = selected.rename(length >= 2 ? (String)aParams[1] : null);
			break;
		case 4:
			result = selected.createFile();
			break;
		case 5:
			result = selected.createDirectory();
			break;
		case 6:
			result = selected.exists();	
			break;
		case 7:
			result = selected.getFilesList();
			break;
		case 8:
			result = selected.isFile();
			break;
		case 9:
			result = selected.isDirectory();
			break;
		case 10:
			result = selected.read();
			break;
		case 11:
			// Without a second argument, write is passed null content; without a third, the flag
			// defaults to false.
			result = selected.write(length>=2? aParams[1] : null, 
					length >=3?(Boolean)aParams[2] : Boolean.valueOf(false));
			break;
		}
		// A null result, which includes remove and unknown ids, gives null instead of an empty
		// array.
		return (result != null ? new Object[]{result} : null);
	}
	
	public Object createInstance(Object[] parameters, long handle) {
		Object filereference = null;
		// Returns null when no parameter is given or when the first is neither a String nor a
		// File.
		if(parameters.length > 0) {
			Object input = parameters[0];
			if(input instanceof String) {
				filereference = new FileObject((String) input, handle);
			} else if (input instanceof File) {
				filereference = new FileObject((File) input, handle);
			}
		}
		return filereference;
	}

	
	public String getNameSpace() {
		return "kony.io";
	}
	
}
