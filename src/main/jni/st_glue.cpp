// C interface to SoundTouch's C++ API, used by psc.c. Samples are interleaved 16-bit.
#include <SoundTouch.h>
#include <vector>

using soundtouch::SoundTouch;
using soundtouch::SAMPLETYPE;

struct St {
    SoundTouch t;
    int ch = 1;
    std::vector<SAMPLETYPE> buf;
};

extern "C" {

void *st_new(int rate, int ch)
{
    St *s = new (std::nothrow) St;
    if (!s)
        return nullptr;
    s->ch = ch;
    s->t.setSampleRate(rate);
    s->t.setChannels(ch);
    return s;
}

void st_free(void *p) { delete static_cast<St *>(p); }

void st_clear(void *p) { static_cast<St *>(p)->t.clear(); }

// Speed change with pitch kept: tempo 2.0 plays twice as fast.
void st_tempo(void *p, double tempo) { static_cast<St *>(p)->t.setTempo(tempo); }

void st_put(void *p, const short *in, int frames)
{
    St *s = static_cast<St *>(p);
    s->buf.resize((size_t)frames * s->ch);
    for (size_t i = 0; i < s->buf.size(); i++)
        s->buf[i] = (SAMPLETYPE)in[i];
    s->t.putSamples(s->buf.data(), frames);
}

int st_ready(void *p) { return (int)static_cast<St *>(p)->t.numSamples(); }

// Takes up to max_frames processed frames; returns how many.
int st_get(void *p, short *out, int max_frames)
{
    St *s = static_cast<St *>(p);
    s->buf.resize((size_t)max_frames * s->ch);
    int n = (int)s->t.receiveSamples(s->buf.data(), max_frames);
    for (int i = 0; i < n * s->ch; i++) {
        double v = s->buf[i];
        out[i] = (short)(v > 32767 ? 32767 : v < -32768 ? -32768 : v < 0 ? v - 0.5 : v + 0.5);
    }
    return n;
}

}
