/*
 * Stand-in for the app's native "appmedia" library, whose real key is hidden. It gives a stand-in
 * key (not the one the encrypted strings need) and the small token exchange the app runs with its
 * server: message() is what the app sends to the ask endpoint, access() turns the token bytes the
 * server answers into the number string the app parses, link() turns that number into the bytes of
 * a request token.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define ASK "appmedia-ask"

JNIEXPORT jstring JNICALL
Java_com_teltelin_lyricalsadvideostatus_utility_AppController_key(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "stand-in-key-16b");
}

JNIEXPORT jbyteArray JNICALL
Java_com_teltelin_lyricalsadvideostatus_utility_AppController_message(JNIEnv *env, jclass cls) {
    jbyteArray out = (*env)->NewByteArray(env, (jsize) strlen(ASK));
    (*env)->SetByteArrayRegion(env, out, 0, (jsize) strlen(ASK), (const jbyte *) ASK);
    return out;
}

/* The token is the decimal number as ASCII digits; anything else gives "0". */
JNIEXPORT jstring JNICALL
Java_com_teltelin_lyricalsadvideostatus_utility_AppController_access(JNIEnv *env, jclass cls, jbyteArray what, jint is) {
    char digits[32] = "0";
    jsize len = what == NULL ? 0 : (*env)->GetArrayLength(env, what);
    if (len > 0 && len < (jsize) sizeof(digits)) {
        jbyte *bytes = (*env)->GetByteArrayElements(env, what, NULL);
        jsize i;
        for (i = 0; i < len && bytes[i] >= '0' && bytes[i] <= '9'; i++) {
            digits[i] = (char) bytes[i];
        }
        digits[i] = '\0';
        if (i < len || i == 0) {
            strcpy(digits, "0");
        }
        (*env)->ReleaseByteArrayElements(env, what, bytes, JNI_ABORT);
    }
    return (*env)->NewStringUTF(env, digits);
}

/* The request token: the number in decimal, as ASCII digits. */
JNIEXPORT jbyteArray JNICALL
Java_com_teltelin_lyricalsadvideostatus_utility_AppController_link(JNIEnv *env, jclass cls, jlong what) {
    char token[64];
    int n = snprintf(token, sizeof(token), "%lld", (long long) what);
    jbyteArray out = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, out, 0, n, (const jbyte *) token);
    return out;
}
