/* JNI glue shared by FFmpegDecoder (libMavenEnDecoder) and FFmpegRenderer
 * (libMavenRecorderFFmpeg_Renderer). The caller holds the library's lock. */
#ifndef FFJNI_H
#define FFJNI_H
#include <jni.h>
#include "ff.h"

static jint jdec_open(JNIEnv *env, Dec *d, jstring path)
{
    const char *p;
    jint r;
    if (!d || !path || !(p = (*env)->GetStringUTFChars(env, path, NULL)))
        return -1;
    r = dec_open(d, p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return r;
}

/* Copies decoded PCM into buf[0 .. max) and returns BYTES; -2 at the end of the stream. */
static jint jdec_read(JNIEnv *env, Dec *d, jshortArray buf, jint max)
{
    const int16_t *p;
    jint len, n;
    if (!d || !buf)
        return -2;
    len = (*env)->GetArrayLength(env, buf);
    if (max > len || max < 0)
        max = len;
    n = dec_read(d, &p, max);
    if (n > 0)
        (*env)->SetShortArrayRegion(env, buf, 0, n, p);
    return n > 0 ? n * 2 : n;
}

static jint jenc_open(JNIEnv *env, Enc *e, jstring path, jint bit_rate, jint rate, jint ch)
{
    const char *p;
    jint r;
    if (!e || !path || !(p = (*env)->GetStringUTFChars(env, path, NULL)))
        return -1;
    r = enc_open(e, p, bit_rate, rate, ch);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return r;
}

/* Encodes one frame (the stored frame size x channels) taken from index 0 of content. */
static jint jenc_write(JNIEnv *env, Enc *e, jshortArray content)
{
    jshort *s;
    jint n, r;
    if (!e || !e->started || !content)
        return -1;
    n = (*env)->GetArrayLength(env, content);
    if (n > e->frame_size * e->ch)
        n = e->frame_size * e->ch;
    if (!(s = (*env)->GetShortArrayElements(env, content, NULL)))
        return -1;
    r = enc_write(e, s, n);
    (*env)->ReleaseShortArrayElements(env, content, s, JNI_ABORT);
    return r;
}

#endif
