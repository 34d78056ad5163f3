/* libMavenRecorderFFmpeg_Renderer: FFmpegRenderer, a decoder plus an encoder per Java object, so
 * the file-info reader and a render never share state. */
#include <pthread.h>
#include "objtab.h"
#include "ffjni.h"

#define F(name) Java_maven_recorder_jnis_FFmpegRenderer_##name

typedef struct {
    Dec d;
    Enc e;
} Renderer;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static void r_init(void *p) { ((Renderer *)p)->d.skip_to = -1; }
static void r_release(void *p) { enc_close(&((Renderer *)p)->e); dec_close(&((Renderer *)p)->d); }
static ObjTab tab = { .size = sizeof(Renderer), .init = r_init, .release = r_release };

#define BEGIN Renderer *s; pthread_mutex_lock(&lock); s = objtab_get(env, &tab, self);
#define END(v) { jint rv_ = (v); pthread_mutex_unlock(&lock); return rv_; }

JNIEXPORT jint JNICALL F(initDecoder)(JNIEnv *env, jobject self)
{
    BEGIN
    if (s)
        r_release(s);
    END(s ? 0 : -1)
}

/* Flushes and closes the output, and closes the input; safe to call again. */
JNIEXPORT jint JNICALL F(codecReleaser)(JNIEnv *env, jobject self)
{
    jint r = -1;
    BEGIN
    if (s) {
        r = enc_close(&s->e);
        dec_close(&s->d);
    }
    END(r)
}

JNIEXPORT jint JNICALL F(codecPioneer)(JNIEnv *env, jobject self, jstring path, jint bit_rate,
                                       jint rate, jint channels)
{
    jint r;
    BEGIN
    r = s ? jenc_open(env, &s->e, path, bit_rate, rate, channels) : -1;
    END(r)
}

JNIEXPORT jint JNICALL F(audioFrameWriteToFile)(JNIEnv *env, jobject self, jshortArray content)
{
    jint r;
    BEGIN
    r = s ? jenc_write(env, &s->e, content) : -1;
    END(r)
}

JNIEXPORT jint JNICALL F(setDataSource)(JNIEnv *env, jobject self, jstring path)
{
    jint r;
    BEGIN
    r = s ? jdec_open(env, &s->d, path) : -1;
    END(r)
}

JNIEXPORT jint JNICALL F(getFileSize)(JNIEnv *env, jobject self)
{
    jlong r;
    BEGIN
    r = s ? dec_file_size(&s->d) : -1;
    END(r > 0x7fffffff ? 0x7fffffff : (jint)r)
}

/* Microseconds. */
JNIEXPORT jlong JNICALL F(getDurationOfAPI)(JNIEnv *env, jobject self)
{
    jlong r;
    BEGIN
    r = s ? dec_duration_us(&s->d) : 0;
    pthread_mutex_unlock(&lock);
    return r;
}

JNIEXPORT jint JNICALL F(getCurrentPosition)(JNIEnv *env, jobject self)
{
    jint r;
    BEGIN
    r = s ? (jint)dec_position_ms(&s->d) : 0;
    END(r)
}

/* max is the capacity in shorts; returns bytes, -2 at the end of the stream. */
JNIEXPORT jint JNICALL F(getDecodedShortBuffer)(JNIEnv *env, jobject self, jshortArray buf, jint max)
{
    jint r;
    BEGIN
    r = s ? jdec_read(env, &s->d, buf, max) : -2;
    END(r)
}

JNIEXPORT jint JNICALL F(getFrameSize)(JNIEnv *env, jobject self)
{
    jint r;
    BEGIN
    r = s ? dec_frame_size(&s->d) : 0;
    END(r)
}

JNIEXPORT jint JNICALL F(getFrequency)(JNIEnv *env, jobject self)
{
    jint r;
    BEGIN
    r = s ? s->d.rate : 0;
    END(r)
}

JNIEXPORT jint JNICALL F(getBitRate)(JNIEnv *env, jobject self)
{
    jint r;
    BEGIN
    r = s ? dec_bit_rate(&s->d) : 0;
    END(r)
}

JNIEXPORT jint JNICALL F(getChannels)(JNIEnv *env, jobject self)
{
    jint r;
    BEGIN
    r = s ? s->d.ch : 0;
    END(r)
}

JNIEXPORT jstring JNICALL F(getCodecName)(JNIEnv *env, jobject self)
{
    jstring r;
    BEGIN
    r = (*env)->NewStringUTF(env, s ? dec_codec_name(&s->d) : "");
    pthread_mutex_unlock(&lock);
    return r;
}
