/*
 * Stand-in for the vendor's native "speck-lib" (com.jalbevel.blesdk.utils.Util.encryptData /
 * decryptData), which cannot be had. It is NOT the vendor's cipher and NOT Speck: a plain keyed,
 * reversible byte transform, so that decryptData undoes encryptData under the same key and gives
 * other bytes under another key, and the SDK's key checks (the frame CRC re-check, the beacon's
 * signature check) still mean something. Built by scripts/android-prep.sh into libspeck-lib.so.
 */
#include <jni.h>
#include <stdint.h>

/* Key stream from the key: FNV-1a of the key seeds a xorshift generator. */
static uint32_t seed_of(const jbyte *key, jsize klen) {
    uint32_t h = 2166136261u;
    for (jsize i = 0; i < klen; i++) { h ^= (uint8_t) key[i]; h *= 16777619u; }
    return h ? h : 1u;
}

static uint32_t next(uint32_t *s) {
    *s ^= *s << 13; *s ^= *s >> 17; *s ^= *s << 5;
    return *s;
}

static uint8_t rotl(uint8_t v, int n) { return (uint8_t) ((v << n) | (v >> (8 - n))); }
static uint8_t rotr(uint8_t v, int n) { return (uint8_t) ((v >> n) | (v << (8 - n))); }

/* Each byte: xor with the stream, rotate, add the previous cipher byte (so bytes chain). */
static jbyteArray transform(JNIEnv *env, jbyteArray buffer, jbyteArray key, int decrypt) {
    if (buffer == NULL || key == NULL) return NULL;
    jsize len = (*env)->GetArrayLength(env, buffer), klen = (*env)->GetArrayLength(env, key);
    jbyte *in = (*env)->GetByteArrayElements(env, buffer, NULL);
    jbyte *k = (*env)->GetByteArrayElements(env, key, NULL);
    jbyteArray out = (*env)->NewByteArray(env, len);
    jbyte *o = (*env)->GetByteArrayElements(env, out, NULL);
    uint32_t s = seed_of(k, klen);
    uint8_t prev = (uint8_t) s;
    for (jsize i = 0; i < len; i++) {
        uint32_t r = next(&s);
        uint8_t c;
        if (!decrypt) {
            c = (uint8_t) (rotl((uint8_t) in[i] ^ (uint8_t) r, 1 + (r >> 8) % 7) + prev);
            prev = c;
        } else {
            c = (uint8_t) in[i];
            uint8_t p = rotr((uint8_t) (c - prev), 1 + (r >> 8) % 7) ^ (uint8_t) r;
            prev = c;
            c = p;
        }
        o[i] = (jbyte) c;
    }
    (*env)->ReleaseByteArrayElements(env, out, o, 0);
    (*env)->ReleaseByteArrayElements(env, key, k, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, buffer, in, JNI_ABORT);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_jalbevel_blesdk_utils_Util_encryptData(JNIEnv *env, jclass cls, jbyteArray buffer, jbyteArray key) {
    return transform(env, buffer, key, 0);
}

JNIEXPORT jbyteArray JNICALL Java_com_jalbevel_blesdk_utils_Util_decryptData(JNIEnv *env, jclass cls, jbyteArray buffer, jbyteArray key) {
    return transform(env, buffer, key, 1);
}
