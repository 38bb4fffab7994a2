/*
 * Backs a script-visible image source object: createInstance makes an empty ImageSourceObject, and
 * method 0 sets its source from the arguments that follow the object.
 */
package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

import app.image.ImageSource;
import app.image.ImageSourceObject;

public final class ImageSourceLibrary extends JSLibrary {
    public final String getNameSpace() {
        
        return null;
    }

    public final String[] getMethods() {
        
        return null;
    }

    public final Object createInstance(Object[] args, long handle) {
        return new ImageSourceObject();
    }

    /**
     * Any method id other than 0 throws LuaError with code 108. With id 0 and a null or nil object
     * in args[0], nothing happens and null is returned.
     */
    public final Object[] execute(int methodId, Object[] args) {
        String firstArg = null;
        String secondArg = null;
        String thirdArg = null;
        if(methodId == 0) {
            if(args[0] != null && args[0] != LuaNil.nil) {
                if(args.length < 3) {
                    throw new LuaError("Invlaid number of arguments", 108);
                }

                if(args[1] != null && args[1] != LuaNil.nil) {
                    firstArg = ((String)args[1]);
                }

                // An ImageSource in args[2] is applied directly together with the string from
                // args[1]; otherwise args[2] and an optional args[3] are read as strings.
                if(args[2] != null && args[2] != LuaNil.nil) {
                    if((args[2] instanceof ImageSource)) {
                        ((ImageSourceObject)args[0]).setImageSource(firstArg, (ImageSource)args[2]);
                        return null;
                    }

                    secondArg = ((String)args[2]);
                }

                // Example: [obj, "a", "b"] calls setSource("a", "b", null), because there is no
                // fourth argument.
                if(args.length > 3 && args[3] != null && args[3] != LuaNil.nil) {
                    thirdArg = ((String)args[3]);
                }

                ((ImageSourceObject)args[0]).setSource(firstArg, secondArg, thirdArg);
                return null;
            }
        }
        else {
            throw new LuaError("No such smethod error", 108);
        }

        return null;
    }
}
