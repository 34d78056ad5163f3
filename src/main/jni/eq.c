/* libMavenRecorderEQ: sound-type EQ of the recorder and the page level.
 * Type 0 Normal leaves samples untouched; 1 Voice: 2nd-order high-pass at 100 Hz (rumble, handling
 * noise) plus a +4 dB presence peak at 2.5 kHz; 2 Music: +4 dB low shelf at 100 Hz plus a +3 dB
 * high shelf at 8 kHz. Filters are RBJ-cookbook biquads; corner frequencies are kept below
 * 0.45 x the sample rate. Process returns the page's RMS level in dB above one LSB (0 for silence,
 * about 87 for a full-scale sine). */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <string.h>

#define F(name) Java_maven_recorder_jnis_MavenRecorderEQ_##name
#define MAXCH 2
#define STAGES 2

enum { HIGHPASS, PEAK, LOWSHELF, HIGHSHELF };
typedef struct { float b0, b1, b2, a1, a2; } Coef;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct {
    int rate, ch, mode;
    Coef c[STAGES];
    float z[STAGES][MAXCH][2];   /* transposed direct form II state */
} eq = { 0, 1, 0 };

static void biquad(Coef *k, int type, double rate, double f, double q, double db)
{
    double A = pow(10, db / 40), w, cw, al, sa, b0, b1, b2, a0, a1, a2;
    if (f > 0.45 * rate)
        f = 0.45 * rate;
    w = 2 * M_PI * f / rate;
    cw = cos(w);
    al = sin(w) / (2 * q);
    sa = 2 * sqrt(A) * al;
    switch (type) {
    case HIGHPASS:
        b0 = b2 = (1 + cw) / 2; b1 = -(1 + cw);
        a0 = 1 + al; a1 = -2 * cw; a2 = 1 - al;
        break;
    case PEAK:
        b0 = 1 + al * A; b1 = -2 * cw; b2 = 1 - al * A;
        a0 = 1 + al / A; a1 = -2 * cw; a2 = 1 - al / A;
        break;
    case LOWSHELF:
        b0 = A * ((A + 1) - (A - 1) * cw + sa); b1 = 2 * A * ((A - 1) - (A + 1) * cw);
        b2 = A * ((A + 1) - (A - 1) * cw - sa);
        a0 = (A + 1) + (A - 1) * cw + sa; a1 = -2 * ((A - 1) + (A + 1) * cw);
        a2 = (A + 1) + (A - 1) * cw - sa;
        break;
    default: /* HIGHSHELF */
        b0 = A * ((A + 1) + (A - 1) * cw + sa); b1 = -2 * A * ((A - 1) + (A + 1) * cw);
        b2 = A * ((A + 1) + (A - 1) * cw - sa);
        a0 = (A + 1) - (A - 1) * cw + sa; a1 = 2 * ((A - 1) - (A + 1) * cw);
        a2 = (A + 1) - (A - 1) * cw - sa;
        break;
    }
    k->b0 = b0 / a0; k->b1 = b1 / a0; k->b2 = b2 / a0; k->a1 = a1 / a0; k->a2 = a2 / a0;
}

/* Recomputes the filters for the current rate and type and clears their state. */
static void setup(void)
{
    memset(eq.z, 0, sizeof eq.z);
    if (eq.rate <= 0)
        return;
    if (eq.mode == 1) {
        biquad(&eq.c[0], HIGHPASS, eq.rate, 100, M_SQRT1_2, 0);
        biquad(&eq.c[1], PEAK, eq.rate, 2500, 1.0, 4);
    } else if (eq.mode == 2) {
        biquad(&eq.c[0], LOWSHELF, eq.rate, 100, M_SQRT1_2, 4);
        biquad(&eq.c[1], HIGHSHELF, eq.rate, 8000, M_SQRT1_2, 3);
    }
}

JNIEXPORT void JNICALL F(Init)(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    eq.rate = 0;
    eq.ch = 1;
    eq.mode = 0;
    setup();
    pthread_mutex_unlock(&lock);
}

/* (sampleRate, channelCount) */
JNIEXPORT jint JNICALL F(SetContentProperty)(JNIEnv *env, jclass cls, jint rate, jint channels)
{
    if (rate <= 0 || channels < 1 || channels > MAXCH)
        return -1;
    pthread_mutex_lock(&lock);
    eq.rate = rate;
    eq.ch = channels;
    setup();
    pthread_mutex_unlock(&lock);
    return 0;
}

/* (0, type): type 0 Normal, 1 Voice, 2 Music. */
JNIEXPORT jint JNICALL F(SetMode)(JNIEnv *env, jclass cls, jint param, jint type)
{
    if (param != 0 || type < 0 || type > 2)
        return -1;
    pthread_mutex_lock(&lock);
    eq.mode = type;
    setup();
    pthread_mutex_unlock(&lock);
    return 0;
}

/* n = total interleaved samples; filters in place and returns the level of the processed page. */
JNIEXPORT jint JNICALL F(Process)(JNIEnv *env, jclass cls, jshortArray buf, jint n)
{
    jshort *s;
    double sum = 0, rms;
    int i, k;
    if (!buf || n <= 0)
        return 0;
    if (n > (*env)->GetArrayLength(env, buf))
        n = (*env)->GetArrayLength(env, buf);
    if (!(s = (*env)->GetShortArrayElements(env, buf, NULL)))
        return 0;
    pthread_mutex_lock(&lock);
    for (i = 0; i < n; i++) {
        float x = s[i];
        if (eq.mode != 0 && eq.rate > 0) {
            int c = i % eq.ch;
            for (k = 0; k < STAGES; k++) {
                Coef *q = &eq.c[k];
                float *z = eq.z[k][c], y = q->b0 * x + z[0];
                z[0] = q->b1 * x - q->a1 * y + z[1];
                z[1] = q->b2 * x - q->a2 * y;
                x = y;
            }
            x = x > 32767 ? 32767 : x < -32768 ? -32768 : x;
            s[i] = (jshort)lrintf(x);
        }
        sum += (double)s[i] * s[i];
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseShortArrayElements(env, buf, s, 0);
    rms = sqrt(sum / n);
    return rms >= 1 ? (jint)lrint(20 * log10(rms)) : 0;
}
