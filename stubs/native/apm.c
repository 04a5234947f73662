/*
 * Stand-in for the maker's native library libapm, which can't be had: DataProcessor.nativeProcess
 * packs one APM report into the upload body. Layout: "OPT1", platformId and mode (4-byte
 * big-endian each), then the blocks appKey, publishChannel, payload, log bytes and file list
 * (each a 4-byte big-endian length and the bytes; a null value is an empty block). The stand-in
 * collector (ApmHandlers) reads the same layout. The app secret is not sent.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

size_t opticomn_put_block(unsigned char *out, const void *data, uint32_t len);

static size_t put_int(unsigned char *out, jint value)
{
    uint32_t v = (uint32_t) value;
    out[0] = (unsigned char) (v >> 24);
    out[1] = (unsigned char) (v >> 16);
    out[2] = (unsigned char) (v >> 8);
    out[3] = (unsigned char) v;
    return 4;
}

static size_t put_string(JNIEnv *env, unsigned char *out, jstring value)
{
    if (value == NULL) {
        return opticomn_put_block(out, NULL, 0);
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    size_t n = opticomn_put_block(out, chars, (uint32_t) strlen(chars));
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return n;
}

static size_t string_size(JNIEnv *env, jstring value)
{
    return value == NULL ? 0 : (size_t) (*env)->GetStringUTFLength(env, value);
}

JNIEXPORT jbyteArray JNICALL
Java_com_renvozo_library_optimus_apm_DataProcessor_nativeProcess(JNIEnv *env, jclass clazz,
        jstring appKey, jstring publishChannel, jstring appSecret, jint platformId, jint mode,
        jstring payload, jbyteArray logInfo, jstring fileListJson)
{
    (void) clazz;
    (void) appSecret;
    jsize logSize = logInfo == NULL ? 0 : (*env)->GetArrayLength(env, logInfo);
    size_t total = 4 + 4 + 4 + 5 * 4 + string_size(env, appKey) + string_size(env, publishChannel)
            + string_size(env, payload) + (size_t) logSize + string_size(env, fileListJson);
    unsigned char *body = malloc(total);
    if (body == NULL) {
        return NULL;
    }
    size_t at = 0;
    memcpy(body, "OPT1", 4);
    at += 4;
    at += put_int(body + at, platformId);
    at += put_int(body + at, mode);
    at += put_string(env, body + at, appKey);
    at += put_string(env, body + at, publishChannel);
    at += put_string(env, body + at, payload);
    jbyte *log = logSize > 0 ? (*env)->GetByteArrayElements(env, logInfo, NULL) : NULL;
    at += opticomn_put_block(body + at, log, (uint32_t) logSize);
    if (log != NULL) {
        (*env)->ReleaseByteArrayElements(env, logInfo, log, JNI_ABORT);
    }
    at += put_string(env, body + at, fileListJson);
    jbyteArray result = (*env)->NewByteArray(env, (jsize) at);
    if (result != NULL) {
        (*env)->SetByteArrayRegion(env, result, 0, (jsize) at, (const jbyte *) body);
    }
    free(body);
    return result;
}
