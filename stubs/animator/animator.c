/* Stand-in for the app's native "animator" library behind com.peldanex.JNILayer (crypt, decrypt,
 * sync). The real library hides the app's shaders and a token; this stand-in decodes nothing:
 * crypt and decrypt give an empty result (so JNILayer.getShader returns "") and sync an empty
 * string. */
#include <jni.h>

static jbyteArray empty(JNIEnv *env) { return (*env)->NewByteArray(env, 0); }

JNIEXPORT jbyteArray JNICALL Java_com_peldanex_JNILayer_crypt(JNIEnv *env, jclass c, jbyteArray bytes, jlong timestamp, jint type) {
    return empty(env);
}

JNIEXPORT jbyteArray JNICALL Java_com_peldanex_JNILayer_decrypt(JNIEnv *env, jclass c, jint shader, jobject context) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_peldanex_JNILayer_sync(JNIEnv *env, jclass c, jobject context) {
    return (*env)->NewStringUTF(env, "");
}
