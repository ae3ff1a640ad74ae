/*
 * Stand-in for the SCS SDK's native library "scs_communication_decoder", which cannot be had.
 * Built by scripts/android-prep.sh into libscs_communication_decoder.so.
 *
 * - LibraryVerifierImpl.verify, the SDK's library verification, a licence check: it ALWAYS
 *   refuses, so the SDK's start ends in its security error (SCSError 4) and nothing passes it.
 * - DecoderImpl.loadItemA, the seed of the cooler's seeded (RC4) authorisation mode: the vendor's
 *   seed is not in this stand-in, so it gives none (an empty array) and coolers that ask for that
 *   mode refuse the answer.
 * - DecoderImpl.decode, the event log decoder: it reads the blocks of the event log format that
 *   the SDK's track state machine (TrackStateHandler.kt) and the simulated cooler of the tests
 *   share, and writes {events, statistics, errors} as JSON to the Writer it is given.
 *   Each block: a 16-byte header (status u16, data bytes used u16, raw timestamps of the first
 *   and last item u32, CRC-16/CCITT (0x1021, from 0xFFFF) of the used data u16, spare u16), then
 *   the items, little-endian:
 *     0x01 event:      type u8, raw timestamp u32, duration in seconds u16          (8 bytes)
 *     0x04 statistics: count u8, raw timestamp u32, then count x (label id u8, value s16)
 *   A raw timestamp is in the cooler's seconds; its UTC time (ms) is this machine's clock at
 *   decoding less the cooler seconds between it and timestampAtEnd, the cooler's time at the end.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>

JNIEXPORT jboolean JNICALL
Java_com_dravalix_scs_scscommunicationsdk_LibraryVerifierImpl_verify(JNIEnv *env, jobject self, jobject assetManager) {
    (void) env; (void) self; (void) assetManager;
    return JNI_FALSE;
}

JNIEXPORT jintArray JNICALL
Java_com_dravalix_scs_scscommunicationsdk_DecoderImpl_loadItemA(JNIEnv *env, jobject self, jobject context) {
    (void) self; (void) context;
    return (*env)->NewIntArray(env, 0);
}

typedef struct { char *text; size_t length, size; } buffer;

static void put(buffer *b, const char *format, ...) {
    va_list args;
    for (;;) {
        va_start(args, format);
        int n = vsnprintf(b->text + b->length, b->size - b->length, format, args);
        va_end(args);
        if (n >= 0 && b->length + (size_t) n < b->size) { b->length += (size_t) n; return; }
        b->size = b->size * 2 + (size_t) (n > 0 ? n : 64);
        b->text = realloc(b->text, b->size);
    }
}

/* Starts an entry of an array: a comma after the first one. */
static void next(buffer *b, int *count) {
    if ((*count)++ > 0) put(b, ",");
}

static unsigned u16(const unsigned char *p) { return p[0] | (p[1] << 8); }
static long long u32(const unsigned char *p) { return (long long) (p[0] | (p[1] << 8) | (p[2] << 16) | ((unsigned) p[3] << 24)); }

static unsigned crc16(const unsigned char *p, unsigned length) {
    unsigned crc = 0xFFFF;
    for (unsigned i = 0; i < length; i++) {
        crc ^= (unsigned) p[i] << 8;
        for (int bit = 0; bit < 8; bit++) crc = (crc & 0x8000) ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
    }
    return crc;
}

static const char *event_name(int type) {
    switch (type) {
        case 1: return "Door open";
        case 2: return "Compressor run";
        case 3: return "Power off";
        case 4: return "Temperature alarm";
        case 5: return "Defrost";
        default: return "Event";
    }
}

static const char *label_name(int id) {
    switch (id) {
        case 1: return "DoorOpenings";
        case 2: return "CompressorRunMinutes";
        case 3: return "AverageTemperature";
        case 4: return "PowerOffMinutes";
        default: return "Statistic";
    }
}

JNIEXPORT void JNICALL
Java_com_dravalix_scs_scscommunicationsdk_DecoderImpl_decode(JNIEnv *env, jobject self, jlong timestampAtEnd,
        jlong deviceTimeAtEnd, jint timeZoneOffset, jint protocolVersion, jobjectArray blocks, jintArray addresses,
        jstring timeZoneId, jstring timeZoneDbPath, jobject out) {
    (void) self; (void) deviceTimeAtEnd; (void) timeZoneOffset; (void) protocolVersion; (void) timeZoneId; (void) timeZoneDbPath;
    struct timeval now;
    gettimeofday(&now, NULL);
    long long nowMs = (long long) now.tv_sec * 1000 + now.tv_usec / 1000;
    buffer events = {malloc(256), 0, 256}, stats = {malloc(256), 0, 256}, errors = {malloc(256), 0, 256};
    int eventCount = 0, statCount = 0, errorCount = 0;
    jsize count = blocks == NULL ? 0 : (*env)->GetArrayLength(env, blocks);
    jint *blockAddresses = addresses == NULL ? NULL : (*env)->GetIntArrayElements(env, addresses, NULL);
    for (jsize i = 0; i < count; i++) {
        jbyteArray array = (jbyteArray) (*env)->GetObjectArrayElement(env, blocks, i);
        if (array == NULL) continue;
        int address = blockAddresses == NULL ? 0 : blockAddresses[i];
        jsize length = (*env)->GetArrayLength(env, array);
        unsigned char *block = (unsigned char *) (*env)->GetByteArrayElements(env, array, NULL);
        unsigned used = length >= 16 ? u16(block + 2) : 0;
        if (length < 16 || used > (unsigned) length - 16) {
            next(&errors, &errorCount);
            put(&errors, "\"Block at 0x%04X: incomplete\"", address);
        } else if (crc16(block + 16, used) != u16(block + 12)) {
            next(&errors, &errorCount);
            put(&errors, "\"Block at 0x%04X: CRC error\"", address);
        } else {
            const unsigned char *p = block + 16, *end = block + 16 + used;
            while (p < end) {
                if (p[0] == 0x01 && end - p >= 8) {
                    long long raw = u32(p + 2);
                    next(&events, &eventCount);
                    put(&events, "{\"startTime\":%lld,\"endTime\":%lld,\"type\":%d,\"description\":\"%s %us\"}",
                        raw, nowMs - (timestampAtEnd - raw) * 1000, p[1], event_name(p[1]), u16(p + 6));
                    p += 8;
                } else if (p[0] == 0x04 && end - p >= 6 && end - p >= 6 + 3 * p[1]) {
                    long long raw = u32(p + 2);
                    next(&stats, &statCount);
                    put(&stats, "{\"startTime\":%lld,\"endTime\":%lld,\"statistics\":[", raw, nowMs - (timestampAtEnd - raw) * 1000);
                    for (int s = 0; s < p[1]; s++) {
                        const unsigned char *item = p + 6 + 3 * s;
                        int value = (short) u16(item + 1);
                        if (item[0] == 3) put(&stats, "%s{\"label\":\"%s\",\"value\":%.1f}", s ? "," : "", label_name(item[0]), value / 10.0);
                        else put(&stats, "%s{\"label\":\"%s\",\"value\":%d}", s ? "," : "", label_name(item[0]), value);
                    }
                    put(&stats, "]}");
                    p += 6 + 3 * p[1];
                } else {
                    next(&errors, &errorCount);
                    put(&errors, "\"Block at 0x%04X: unknown item 0x%02X at %d\"", address, p[0], (int) (p - block - 16));
                    break;
                }
            }
        }
        (*env)->ReleaseByteArrayElements(env, array, (jbyte *) block, JNI_ABORT);
        (*env)->DeleteLocalRef(env, array);
    }
    if (blockAddresses != NULL) (*env)->ReleaseIntArrayElements(env, addresses, blockAddresses, JNI_ABORT);

    buffer json = {malloc(256), 0, 256};
    put(&json, "{\"events\":[%.*s],\"statistics\":[%.*s],\"errors\":[%.*s]}",
        (int) events.length, events.text, (int) stats.length, stats.text, (int) errors.length, errors.text);
    jstring text = (*env)->NewStringUTF(env, json.text);
    jmethodID write = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "write", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, write, text);
    free(events.text); free(stats.text); free(errors.text); free(json.text);
}
