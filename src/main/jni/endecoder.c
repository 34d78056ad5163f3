/* libMavenEnDecoder: FFmpegDecoder (per object), FFmpegEncoder (static, one encoder) and
 * MavenRingBuffer (per object). */
#include <pthread.h>
#include <string.h>
#include "objtab.h"
#include "ffjni.h"

#define F(cls, name) Java_maven_recorder_jnis_##cls##_##name

/* ---------- FFmpegDecoder ---------- */

static pthread_mutex_t dec_lock = PTHREAD_MUTEX_INITIALIZER;
static void dec_init(void *p) { ((Dec *)p)->skip_to = -1; }
static void dec_release(void *p) { dec_close(p); }
static ObjTab decs = { .size = sizeof(Dec), .init = dec_init, .release = dec_release };

#define DEC_BEGIN Dec *d; pthread_mutex_lock(&dec_lock); d = objtab_get(env, &decs, self);
#define DEC_END(v) { jint rv_ = (v); pthread_mutex_unlock(&dec_lock); return rv_; }

JNIEXPORT jint JNICALL F(FFmpegDecoder, initDecoder)(JNIEnv *env, jobject self)
{
    DEC_BEGIN
    if (d)
        dec_close(d);
    DEC_END(d ? 0 : -1)
}

JNIEXPORT jint JNICALL F(FFmpegDecoder, setDataSource)(JNIEnv *env, jobject self, jstring path)
{
    jint r;
    DEC_BEGIN
    r = jdec_open(env, d, path);
    DEC_END(r)
}

JNIEXPORT jint JNICALL F(FFmpegDecoder, seekTo)(JNIEnv *env, jobject self, jlong ms)
{
    jint r;
    DEC_BEGIN
    r = d ? dec_seek(d, ms) : -1;
    DEC_END(r)
}

JNIEXPORT jlong JNICALL F(FFmpegDecoder, getDuration)(JNIEnv *env, jobject self)
{
    jlong r;
    DEC_BEGIN
    r = d ? dec_duration_us(d) / 1000 : 0;
    pthread_mutex_unlock(&dec_lock);
    return r;
}

JNIEXPORT jint JNICALL F(FFmpegDecoder, getCurrentPosition)(JNIEnv *env, jobject self)
{
    jint r;
    DEC_BEGIN
    r = d ? (jint)dec_position_ms(d) : 0;
    DEC_END(r)
}

JNIEXPORT jint JNICALL F(FFmpegDecoder, getDecodedShortBuffer)(JNIEnv *env, jobject self, jshortArray buf)
{
    jint r;
    DEC_BEGIN
    r = jdec_read(env, d, buf, -1);
    DEC_END(r)
}

JNIEXPORT jint JNICALL F(FFmpegDecoder, getFrequency)(JNIEnv *env, jobject self)
{
    jint r;
    DEC_BEGIN
    r = d ? d->rate : 0;
    DEC_END(r)
}

JNIEXPORT jint JNICALL F(FFmpegDecoder, getBytesPerSample)(JNIEnv *env, jobject self)
{
    return 2;   /* output is always signed 16-bit */
}

JNIEXPORT jint JNICALL F(FFmpegDecoder, getBitRate)(JNIEnv *env, jobject self)
{
    jint r;
    DEC_BEGIN
    r = d ? dec_bit_rate(d) : 0;
    DEC_END(r)
}

JNIEXPORT jint JNICALL F(FFmpegDecoder, getChannels)(JNIEnv *env, jobject self)
{
    jint r;
    DEC_BEGIN
    r = d ? d->ch : 0;
    DEC_END(r)
}

JNIEXPORT jstring JNICALL F(FFmpegDecoder, getCodecName)(JNIEnv *env, jobject self)
{
    jstring r;
    DEC_BEGIN
    r = (*env)->NewStringUTF(env, d ? dec_codec_name(d) : "");
    pthread_mutex_unlock(&dec_lock);
    return r;
}

/* ---------- FFmpegEncoder ---------- */

static pthread_mutex_t enc_lock = PTHREAD_MUTEX_INITIALIZER;
static Enc enc;

JNIEXPORT jint JNICALL F(FFmpegEncoder, codecPioneer)(JNIEnv *env, jclass cls, jstring path,
                                                     jint bit_rate, jint rate, jint channels)
{
    jint r;
    pthread_mutex_lock(&enc_lock);
    r = jenc_open(env, &enc, path, bit_rate, rate, channels);
    pthread_mutex_unlock(&enc_lock);
    return r;
}

JNIEXPORT jint JNICALL F(FFmpegEncoder, audioFrameWriteToFile)(JNIEnv *env, jclass cls, jshortArray content)
{
    jint r;
    pthread_mutex_lock(&enc_lock);
    r = jenc_write(env, &enc, content);
    pthread_mutex_unlock(&enc_lock);
    return r;
}

JNIEXPORT jint JNICALL F(FFmpegEncoder, codecReleaser)(JNIEnv *env, jclass cls)
{
    jint r;
    pthread_mutex_lock(&enc_lock);
    r = enc_close(&enc);
    pthread_mutex_unlock(&enc_lock);
    return r;
}

/* ---------- MavenRingBuffer ---------- */

typedef struct {
    jshort *buf;
    int cap, head, count;   /* capacity, read index, stored samples */
} Ring;

#define RING_BLOCK 1024     /* init(items) holds items x RING_BLOCK shorts ... */
#define RING_MIN 8192       /* ... and never fewer than this */
#define RING_MAX_ITEMS 4096

static pthread_mutex_t ring_lock = PTHREAD_MUTEX_INITIALIZER;
static void ring_release(void *p) { free(((Ring *)p)->buf); }
static ObjTab rings = { .size = sizeof(Ring), .release = ring_release };

#define RING_BEGIN Ring *g; pthread_mutex_lock(&ring_lock); g = objtab_get(env, &rings, self);
#define RING_END(v) { jint rv_ = (v); pthread_mutex_unlock(&ring_lock); return rv_; }

JNIEXPORT jint JNICALL F(MavenRingBuffer, init)(JNIEnv *env, jobject self, jint items)
{
    jint r = -1;
    RING_BEGIN
    if (g && items >= 0 && items <= RING_MAX_ITEMS) {
        int cap = items * RING_BLOCK > RING_MIN ? items * RING_BLOCK : RING_MIN;
        jshort *b = realloc(g->buf, cap * sizeof(jshort));
        if (b) {
            g->buf = b;
            g->cap = cap;
            g->head = g->count = 0;
            r = cap;
        }
    }
    RING_END(r)
}

JNIEXPORT jint JNICALL F(MavenRingBuffer, clear)(JNIEnv *env, jobject self)
{
    RING_BEGIN
    if (g)
        g->head = g->count = 0;
    RING_END(g ? 0 : -1)
}

JNIEXPORT jint JNICALL F(MavenRingBuffer, pushShortSamples)(JNIEnv *env, jobject self,
                                                           jshortArray src, jint off, jint count)
{
    jint r = -1;
    RING_BEGIN
    if (g && src && off >= 0 && count >= 0 && off + count <= (*env)->GetArrayLength(env, src)
            && count <= g->cap - g->count) {
        int tail = (g->head + g->count) % g->cap;
        int first = count < g->cap - tail ? count : g->cap - tail;
        (*env)->GetShortArrayRegion(env, src, off, first, g->buf + tail);
        (*env)->GetShortArrayRegion(env, src, off + first, count - first, g->buf);
        g->count += count;
        r = count;
    }
    RING_END(r)
}

JNIEXPORT jint JNICALL F(MavenRingBuffer, popShortSamples)(JNIEnv *env, jobject self, jint count,
                                                          jshortArray dst, jint off, jint dst_len)
{
    jint r = -1;
    RING_BEGIN
    if (g && dst && count >= 0 && count <= g->count && off >= 0 && off + count <= dst_len
            && off + count <= (*env)->GetArrayLength(env, dst)) {
        int first = count < g->cap - g->head ? count : g->cap - g->head;
        (*env)->SetShortArrayRegion(env, dst, off, first, g->buf + g->head);
        (*env)->SetShortArrayRegion(env, dst, off + first, count - first, g->buf);
        g->head = (g->head + count) % g->cap;
        g->count -= count;
        r = count;
    }
    RING_END(r)
}

JNIEXPORT jint JNICALL F(MavenRingBuffer, canPopSamples)(JNIEnv *env, jobject self, jint n)
{
    RING_BEGIN
    RING_END(g && g->count >= n ? 1 : 0)
}

JNIEXPORT jint JNICALL F(MavenRingBuffer, needSamples)(JNIEnv *env, jobject self, jint n)
{
    RING_BEGIN
    RING_END(g && g->count < n ? 1 : 0)
}
