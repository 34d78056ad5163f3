/* libMavenRecorderNS: playback noise suppression and level.
 * - SetMode(1) runs each channel through libspeexdsp's preprocessor (denoise only) in blocks of
 *   N samples (the power of two nearest below 20 ms), which delays the sound by N samples.
 *   SetNSGain(g) is the suppression depth: noise is attenuated by up to g dB.
 *   SetNSZetaThreshold/Flatness/RT60ms are kept but speexdsp has no working control for them.
 * - SetPAMS(thresholdDb, levelDb): every sample is raised by levelDb, then a peak limiter (instant
 *   attack, 50 ms release, channels linked) keeps the peaks at or below thresholdDb dBFS.
 * Init() rebuilds the processing state and keeps the settings, which callers re-send anyway. */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <speex/speex_preprocess.h>

#define F(name) Java_maven_recorder_jnis_MavenRecorderNS_##name
#define MAXCH 2
#define RELEASE_S 0.05

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct {
    int rate, ch, mode, gain, zeta_thr, zeta_flat, rt60, thr_db, level_db;   /* settings */
    SpeexPreprocessState *sp[MAXCH];
    spx_int16_t *in[MAXCH], *out[MAXCH];    /* block being gathered, block being handed out */
    int n, pos;                             /* block length, position in both blocks */
    float env;                              /* limiter peak envelope */
} ns = { .ch = 1, .zeta_thr = 20, .zeta_flat = 4, .rt60 = 304, .thr_db = -6 };

static void apply_depth(void)
{
    int c;
    for (c = 0; c < MAXCH; c++)
        if (ns.sp[c]) {
            spx_int32_t v = -ns.gain;
            speex_preprocess_ctl(ns.sp[c], SPEEX_PREPROCESS_SET_NOISE_SUPPRESS, &v);
        }
}

static void teardown(void)
{
    int c;
    for (c = 0; c < MAXCH; c++) {
        if (ns.sp[c])
            speex_preprocess_state_destroy(ns.sp[c]);
        free(ns.in[c]);
        free(ns.out[c]);
        ns.sp[c] = NULL;
        ns.in[c] = ns.out[c] = NULL;
    }
    ns.n = ns.pos = 0;
}

static void rebuild(void)
{
    int c;
    spx_int32_t on = 1, off = 0;
    teardown();
    ns.env = 0;
    if (ns.rate <= 0)
        return;
    for (ns.n = 64; ns.n * 2 <= ns.rate / 50; ns.n *= 2)
        ;
    for (c = 0; c < ns.ch; c++) {
        ns.sp[c] = speex_preprocess_state_init(ns.n, ns.rate);
        ns.in[c] = calloc(ns.n, sizeof(spx_int16_t));
        ns.out[c] = calloc(ns.n, sizeof(spx_int16_t));
        if (!ns.sp[c] || !ns.in[c] || !ns.out[c]) {
            teardown();
            return;
        }
        speex_preprocess_ctl(ns.sp[c], SPEEX_PREPROCESS_SET_DENOISE, &on);
        speex_preprocess_ctl(ns.sp[c], SPEEX_PREPROCESS_SET_AGC, &off);
        speex_preprocess_ctl(ns.sp[c], SPEEX_PREPROCESS_SET_DEREVERB, &off);
    }
    apply_depth();
}

JNIEXPORT void JNICALL F(Init)(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    rebuild();
    pthread_mutex_unlock(&lock);
}

/* (sampleRate, channelIndex = channels - 1) */
JNIEXPORT jint JNICALL F(SetContentProperty)(JNIEnv *env, jclass cls, jint rate, jint index)
{
    if (rate <= 0 || index < 0 || index >= MAXCH)
        return -1;
    pthread_mutex_lock(&lock);
    ns.rate = rate;
    ns.ch = index + 1;
    rebuild();
    pthread_mutex_unlock(&lock);
    return 0;
}

/* 0 off, 1 on */
JNIEXPORT jint JNICALL F(SetMode)(JNIEnv *env, jclass cls, jint mode)
{
    int c;
    if (mode != 0 && mode != 1)
        return -1;
    pthread_mutex_lock(&lock);
    if (mode && !ns.mode) {          /* start from an empty delay line */
        for (c = 0; c < ns.ch && ns.out[c]; c++)
            memset(ns.out[c], 0, ns.n * sizeof(spx_int16_t));
        ns.pos = 0;
    }
    ns.mode = mode;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL F(SetNSGain)(JNIEnv *env, jclass cls, jint gain)
{
    if (gain < 0)
        return -1;
    pthread_mutex_lock(&lock);
    ns.gain = gain;
    apply_depth();
    pthread_mutex_unlock(&lock);
    return 0;
}

static jint store(int *field, jint v)
{
    if (v < 0)
        return -1;
    pthread_mutex_lock(&lock);
    *field = v;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL F(SetNSZetaThreshold)(JNIEnv *env, jclass cls, jint v) { return store(&ns.zeta_thr, v); }
JNIEXPORT jint JNICALL F(SetNSZetaFlatness)(JNIEnv *env, jclass cls, jint v) { return store(&ns.zeta_flat, v); }
JNIEXPORT jint JNICALL F(SetNSRT60ms)(JNIEnv *env, jclass cls, jint v) { return store(&ns.rt60, v); }

/* (thresholdDb: limiter ceiling in dBFS, levelDb: playback gain in dB) */
JNIEXPORT jint JNICALL F(SetPAMS)(JNIEnv *env, jclass cls, jint thr_db, jint level_db)
{
    pthread_mutex_lock(&lock);
    ns.thr_db = thr_db;
    ns.level_db = level_db;
    pthread_mutex_unlock(&lock);
    return 0;
}

/* frames = samples per channel; in place. */
JNIEXPORT jint JNICALL F(Process)(JNIEnv *env, jclass cls, jshortArray buf, jint frames)
{
    jshort *s;
    int i, c, len, ch;
    float gain, ceiling, rel;
    if (!buf || frames <= 0)
        return 0;
    len = (*env)->GetArrayLength(env, buf);
    if (!(s = (*env)->GetShortArrayElements(env, buf, NULL)))
        return -1;
    pthread_mutex_lock(&lock);
    ch = ns.ch;
    if (frames > len / ch)
        frames = len / ch;
    if (ns.mode && ns.sp[0]) {
        for (i = 0; i < frames; i++) {
            for (c = 0; c < ch; c++) {
                jshort x = s[i * ch + c];
                s[i * ch + c] = ns.out[c][ns.pos];
                ns.in[c][ns.pos] = x;
            }
            if (++ns.pos == ns.n) {
                for (c = 0; c < ch; c++) {
                    speex_preprocess_run(ns.sp[c], ns.in[c]);
                    memcpy(ns.out[c], ns.in[c], ns.n * sizeof(spx_int16_t));
                }
                ns.pos = 0;
            }
        }
    }
    gain = powf(10, ns.level_db / 20.0f);
    ceiling = 32767 * powf(10, (ns.thr_db < 0 ? ns.thr_db : 0) / 20.0f);
    rel = ns.rate > 0 ? expf(-1.0f / (RELEASE_S * ns.rate)) : 0;
    for (i = 0; i < frames; i++) {
        float peak = 0, k;
        for (c = 0; c < ch; c++) {
            float a = fabsf(s[i * ch + c] * gain);
            if (a > peak)
                peak = a;
        }
        ns.env = peak > ns.env * rel ? peak : ns.env * rel;
        k = ns.env > ceiling ? gain * ceiling / ns.env : gain;
        if (k != 1.0f)
            for (c = 0; c < ch; c++) {
                float y = s[i * ch + c] * k;
                s[i * ch + c] = (jshort)lrintf(y > 32767 ? 32767 : y < -32768 ? -32768 : y);
            }
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseShortArrayElements(env, buf, s, 0);
    return frames;
}
