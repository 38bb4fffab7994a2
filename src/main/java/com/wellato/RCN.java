/*
 * Native entry points from the ffindk library. RF.checkForRootNative calls sldm(false) before each
 * cfr.
 */
package com.wellato;

public class RCN {

    static {
        System.loadLibrary("ffindk");
    }

    /**
     * NDK code to check for root access path
     */
    public native int cfr(Object[] pathArray);
    public native int sldm(boolean flag);

}
