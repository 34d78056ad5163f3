/* libMavenRecorderPSC: playback speed with the pitch kept, through SoundTouch's tempo change.
 * SetSpeed(delta) sets the speed to (100 + delta) % and returns the input samples per channel that
 * make one output frame (the frame length given to Init). Process writes exactly outCount samples:
 * output is queued, and while the queue holds less than outCount (only at the start, while
 * SoundTouch fills its window) the block is silence and the queue is kept. At 100 % the input is
 * queued as it is. */
#include <fenv.h>
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#define F(name) Java_maven_recorder_jnis_MavenRecorderPSC_##name
#define MIN_DELTA (-50)
#define MAX_DELTA 100

void *st_new(int rate, int ch);
void st_free(void *p);
void st_clear(void *p);
void st_tempo(void *p, double tempo);
void st_put(void *p, const short *in, int frames);
int st_ready(void *p);
int st_get(void *p, short *out, int max_frames);

/* Loading Debian's libSoundTouch (built with fast math) switches the loading thread's FPU to
 * flush-to-zero; Java arithmetic expects the default floating-point environment, so put it back. */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    fesetenv(FE_DFL_ENV);
    return JNI_VERSION_1_6;
}

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct {
    int rate, ch, frame_len, delta;
    void *st;
    short *q;           /* queued output, interleaved */
    int q_n, q_cap;
} psc = { .ch = 1, .frame_len = 1024 };   /* 1024: the Java side's default frame length */

static int q_reserve(int n)
{
    if (n > psc.q_cap) {
        short *p = realloc(psc.q, n * sizeof(short));
        if (!p)
            return -1;
        psc.q = p;
        psc.q_cap = n;
    }
    return 0;
}

/* (sampleRate, channels, output frame length per channel) */
JNIEXPORT jshort JNICALL F(Init)(JNIEnv *env, jclass cls, jint rate, jshort ch, jshort frame_len)
{
    jshort r = 0;
    if (rate <= 0 || ch < 1 || ch > 8 || frame_len <= 0)
        return -1;
    pthread_mutex_lock(&lock);
    if (psc.st)
        st_free(psc.st);
    psc.rate = rate;
    psc.ch = ch;
    psc.frame_len = frame_len;
    psc.q_n = 0;
    if ((psc.st = st_new(rate, ch)))
        st_tempo(psc.st, (100 + psc.delta) / 100.0);
    else
        r = -1;
    pthread_mutex_unlock(&lock);
    return r;
}

/* delta = percent - 100 */
JNIEXPORT jshort JNICALL F(SetSpeed)(JNIEnv *env, jclass cls, jshort delta)
{
    jshort r;
    if (delta < MIN_DELTA)
        delta = MIN_DELTA;
    if (delta > MAX_DELTA)
        delta = MAX_DELTA;
    pthread_mutex_lock(&lock);
    if (psc.st && delta != psc.delta) {
        if (delta == 0)
            st_clear(psc.st);   /* 100 % bypasses SoundTouch */
        st_tempo(psc.st, (100 + delta) / 100.0);
    }
    psc.delta = delta;
    r = (jshort)lrint(psc.frame_len * (100 + delta) / 100.0);
    pthread_mutex_unlock(&lock);
    return r;
}

JNIEXPORT void JNICALL F(Process)(JNIEnv *env, jclass cls, jshortArray in, jint in_off, jint in_count,
                                  jshortArray out, jint out_off, jint out_count)
{
    jshort *src;
    int frames, ch, got;
    if (!in || !out || in_off < 0 || in_count < 0 || out_off < 0 || out_count <= 0
            || in_off + in_count > (*env)->GetArrayLength(env, in)
            || out_off + out_count > (*env)->GetArrayLength(env, out))
        return;
    if (!(src = (*env)->GetShortArrayElements(env, in, NULL)))
        return;
    pthread_mutex_lock(&lock);
    ch = psc.ch;
    frames = in_count / ch;
    if (!psc.st || psc.delta == 0) {
        if (q_reserve(psc.q_n + frames * ch) == 0) {
            memcpy(psc.q + psc.q_n, src + in_off, frames * ch * sizeof(short));
            psc.q_n += frames * ch;
        }
    } else {
        st_put(psc.st, src + in_off, frames);
        while ((got = st_ready(psc.st)) > 0 && q_reserve(psc.q_n + got * ch) == 0)
            psc.q_n += st_get(psc.st, psc.q + psc.q_n, got) * ch;
    }
    (*env)->ReleaseShortArrayElements(env, in, src, JNI_ABORT);

    if (psc.q_n >= out_count) {
        (*env)->SetShortArrayRegion(env, out, out_off, out_count, psc.q);
        psc.q_n -= out_count;
        memmove(psc.q, psc.q + out_count, psc.q_n * sizeof(short));
    } else {
        jshort zero[256] = {0};
        int i;
        for (i = 0; i < out_count; i += 256)
            (*env)->SetShortArrayRegion(env, out, out_off + i, out_count - i < 256 ? out_count - i : 256, zero);
    }
    /* A caller that feeds more than it takes must not grow the delay without bound. */
    if (psc.q_n > 8 * out_count) {
        int drop = psc.q_n - 4 * out_count;
        drop -= drop % ch;
        psc.q_n -= drop;
        memmove(psc.q, psc.q + drop, psc.q_n * sizeof(short));
    }
    pthread_mutex_unlock(&lock);
}
