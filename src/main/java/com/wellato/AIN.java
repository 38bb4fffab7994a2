/*
 * Loads a native library when the class is initialised and exposes cas. RetrieveAppSignature
 * treats a result of 0 from cas as a signature match.
 */
package com.wellato;

public class AIN {

    static {
        System.loadLibrary("sbanywhere_ffi_ndk");
    }

    /**
     * Checks the given encrypted signature hash code natively
     * @param code - encrypted hash code of the signature generated in the APK
     * @return - 0 is success, otherwise failure
     */
    public native int cas(String code);
}
