/*
 * Stand-in for the SCS SDK's native library "scs_communication_decoder", which cannot be had.
 * It answers the SDK's library verification (LibraryVerifierImpl.verify), a licence check:
 * it ALWAYS refuses, so the SDK's start ends in its security error (SCSError 4) and nothing
 * passes it. The event decoder the same library holds (DecoderImpl) is not in it yet.
 * Built by scripts/android-prep.sh into libscs_communication_decoder.so.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL
Java_com_dravalix_scs_scscommunicationsdk_LibraryVerifierImpl_verify(JNIEnv *env, jobject self, jobject assetManager) {
    (void) env; (void) self; (void) assetManager;
    return JNI_FALSE;
}
