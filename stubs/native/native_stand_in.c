/*
 * Stand-in for the device's native libraries libffindk.so (com.wellato.RCN) and
 * libsbanywhere_ffi_ndk.so (com.wellato.AIN), which are not part of this project.
 * The build compiles this file into both libraries (build/prepare.sh).
 *   RCN.cfr(paths)  counts the given paths that exist.
 *   RCN.sldm(flag)  keeps the flag and returns it.
 *   AIN.cas(code)   is the integrity check: this stand-in always refuses (returns 1).
 */
#include <jni.h>
#include <unistd.h>

static jboolean debug_mode = JNI_FALSE;

JNIEXPORT jint JNICALL Java_com_wellato_RCN_cfr(JNIEnv *env, jobject self, jobjectArray paths) {
    jint found = 0;
    jsize count = paths == NULL ? 0 : (*env)->GetArrayLength(env, paths);
    for (jsize i = 0; i < count; i++) {
        jstring path = (jstring) (*env)->GetObjectArrayElement(env, paths, i);
        if (path == NULL) continue;
        const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
        if (chars != NULL && access(chars, F_OK) == 0) found++;
        if (chars != NULL) (*env)->ReleaseStringUTFChars(env, path, chars);
        (*env)->DeleteLocalRef(env, path);
    }
    return found;
}

JNIEXPORT jint JNICALL Java_com_wellato_RCN_sldm(JNIEnv *env, jobject self, jboolean flag) {
    debug_mode = flag;
    return debug_mode;
}

JNIEXPORT jint JNICALL Java_com_wellato_AIN_cas(JNIEnv *env, jobject self, jstring code) {
    return 1;
}
