/* Shared by libMavenEnDecoder and libMavenRecorderFFmpeg_Renderer: decoding through FFmpeg to
 * interleaved signed 16-bit PCM (mono stays mono, anything else is mixed down to stereo) and
 * encoding interleaved signed 16-bit PCM to a WAV (pcm_s16le) or MP3 (libmp3lame) file. */
#include <string.h>
#include <strings.h>
#include "ff.h"

#define MAX_ERRORS 64   /* consecutive decode errors before the stream counts as ended */
#define PREROLL_FRAMES 3

/* ---------- decoding ---------- */

void dec_close(Dec *d)
{
    avformat_close_input(&d->fmt);
    avcodec_free_context(&d->cc);
    swr_free(&d->swr);
    av_packet_free(&d->pkt);
    av_frame_free(&d->frm);
    av_channel_layout_uninit(&d->in_layout);
    av_free(d->pend);
    memset(d, 0, sizeof *d);
    d->skip_to = -1;
}

int dec_open(Dec *d, const char *path)
{
    const AVCodec *codec = NULL;
    dec_close(d);
    av_log_set_level(AV_LOG_ERROR);
    if (avformat_open_input(&d->fmt, path, NULL, NULL) < 0)
        return -1;
    if (avformat_find_stream_info(d->fmt, NULL) < 0)
        goto fail;
    d->si = av_find_best_stream(d->fmt, AVMEDIA_TYPE_AUDIO, -1, -1, &codec, 0);
    if (d->si < 0 || !codec)
        goto fail;
    d->cc = avcodec_alloc_context3(codec);
    if (!d->cc || avcodec_parameters_to_context(d->cc, d->fmt->streams[d->si]->codecpar) < 0
            || avcodec_open2(d->cc, codec, NULL) < 0)
        goto fail;
    d->rate = d->cc->sample_rate;
    d->ch = d->cc->ch_layout.nb_channels >= 2 ? 2 : 1;
    d->pkt = av_packet_alloc();
    d->frm = av_frame_alloc();
    if (d->rate <= 0 || d->cc->ch_layout.nb_channels < 1 || !d->pkt || !d->frm)
        goto fail;
    return 0;
fail:
    dec_close(d);
    return -2;
}

/* (Re)builds the converter when the decoded format differs from what it was built for. */
static int dec_swr(Dec *d, AVFrame *f)
{
    AVChannelLayout in = {0}, out = {0};
    int r;
    if (f->ch_layout.order == AV_CHANNEL_ORDER_UNSPEC || f->ch_layout.nb_channels < 1)
        av_channel_layout_default(&in, f->ch_layout.nb_channels > 0 ? f->ch_layout.nb_channels
                                                                    : d->cc->ch_layout.nb_channels);
    else if (av_channel_layout_copy(&in, &f->ch_layout) < 0)
        return -1;
    if (d->swr && f->format == d->in_fmt && f->sample_rate == d->in_rate
            && !av_channel_layout_compare(&in, &d->in_layout)) {
        av_channel_layout_uninit(&in);
        return 0;
    }
    swr_free(&d->swr);
    av_channel_layout_default(&out, d->ch);
    r = swr_alloc_set_opts2(&d->swr, &out, AV_SAMPLE_FMT_S16, d->rate,
                            &in, f->format, f->sample_rate, 0, NULL);
    if (r >= 0)
        r = swr_init(d->swr);
    av_channel_layout_uninit(&d->in_layout);
    d->in_layout = in;
    d->in_fmt = f->format;
    d->in_rate = f->sample_rate;
    if (r < 0)
        swr_free(&d->swr);
    return r < 0 ? -1 : 0;
}

/* Converts the frame in d->frm into the pending buffer and drops what lies before a seek target. */
static int dec_convert(Dec *d)
{
    AVFrame *f = d->frm;
    AVStream *st = d->fmt->streams[d->si];
    int64_t ts = f->best_effort_timestamp, drop;
    uint8_t *o;
    int n, cap;

    if (f->sample_rate <= 0)
        f->sample_rate = d->cc->sample_rate;
    if (dec_swr(d, f) < 0)
        return -1;
    cap = swr_get_out_samples(d->swr, f->nb_samples);
    if (cap <= 0)
        return 0;
    if (cap * d->ch > d->pend_cap) {
        av_free(d->pend);
        d->pend_cap = cap * d->ch;
        if (!(d->pend = av_malloc(d->pend_cap * sizeof(int16_t)))) {
            d->pend_cap = 0;
            return -1;
        }
    }
    o = (uint8_t *)d->pend;
    n = swr_convert(d->swr, &o, cap, (const uint8_t **)f->extended_data, f->nb_samples);
    if (n < 0)
        return -1;
    d->pend_n = n * d->ch;
    d->pend_off = 0;
    d->last_nb = f->nb_samples;
    if (ts != AV_NOPTS_VALUE) {
        if (st->start_time != AV_NOPTS_VALUE)
            ts -= st->start_time;
        d->pos = av_rescale_q(ts, st->time_base, (AVRational){1, d->rate});
    }
    if (d->skip_to >= 0) {
        drop = d->skip_to - d->pos;
        if (drop > n)
            drop = n;
        if (drop > 0) {
            d->pend_off = (int)drop * d->ch;
            d->pos += drop;
        }
        if (d->pos >= d->skip_to)
            d->skip_to = -1;
    }
    return 0;
}

/* Decodes until some samples are pending; < 0 at the end of the stream or on lasting failure. */
static int dec_next(Dec *d)
{
    for (;;) {
        int r = avcodec_receive_frame(d->cc, d->frm);
        if (r == 0) {
            r = dec_convert(d);
            av_frame_unref(d->frm);
            if (r < 0) {
                if (++d->errors > MAX_ERRORS)
                    return -1;
            } else {
                d->errors = 0;
                if (d->pend_off < d->pend_n)
                    return 0;
            }
            continue;
        }
        if (r == AVERROR_EOF)
            return -1;
        if (r != AVERROR(EAGAIN)) {
            if (++d->errors > MAX_ERRORS)
                return -1;
            continue;
        }
        if (av_read_frame(d->fmt, d->pkt) < 0) {
            if (avcodec_send_packet(d->cc, NULL) < 0)   /* drain; fails once drained */
                return -1;
            continue;
        }
        if (d->pkt->stream_index == d->si && avcodec_send_packet(d->cc, d->pkt) < 0
                && ++d->errors > MAX_ERRORS) {
            av_packet_unref(d->pkt);
            return -1;
        }
        av_packet_unref(d->pkt);
    }
}

int dec_read(Dec *d, const int16_t **out, int max)
{
    int n;
    if (!d->fmt)
        return -2;
    while (d->pend_off >= d->pend_n) {
        if (d->eos || dec_next(d) < 0) {
            d->eos = 1;
            return -2;
        }
    }
    n = d->pend_n - d->pend_off;
    max -= max % d->ch;
    if (n > max)
        n = max;
    if (n <= 0)
        return 0;
    *out = d->pend + d->pend_off;
    d->pend_off += n;
    d->pos += n / d->ch;
    return n;
}

int dec_seek(Dec *d, int64_t ms)
{
    AVStream *st;
    int64_t ts, dur;
    if (!d->fmt)
        return -1;
    dur = dec_duration_us(d) / 1000;
    if (ms > dur && dur > 0)
        ms = dur;
    if (ms < 0)
        ms = 0;
    st = d->fmt->streams[d->si];
    /* Land a few codec frames early: frames decoded right after a flush can be silent (an MP3
     * frame may need bytes of the frames before it). What lies before ms is dropped. */
    ts = av_rescale_q(ms, (AVRational){1, 1000}, st->time_base)
         - av_rescale_q(PREROLL_FRAMES * d->cc->frame_size, (AVRational){1, d->rate}, st->time_base);
    if (ts < 0)
        ts = 0;
    if (st->start_time != AV_NOPTS_VALUE)
        ts += st->start_time;
    if (av_seek_frame(d->fmt, d->si, ts, AVSEEK_FLAG_BACKWARD) < 0
            && avformat_seek_file(d->fmt, d->si, INT64_MIN, ts, INT64_MAX, 0) < 0)
        return -1;
    avcodec_flush_buffers(d->cc);
    swr_free(&d->swr);               /* rebuilt, empty, on the next frame */
    d->pend_n = d->pend_off = 0;
    d->eos = d->errors = 0;
    d->pos = av_rescale(ms, d->rate, 1000);
    d->skip_to = ms > 0 ? d->pos : -1;   /* from the very start, play all as on first open */
    return 0;
}

int dec_bit_rate(Dec *d)
{
    if (!d->fmt)
        return 0;
    if (d->fmt->streams[d->si]->codecpar->bit_rate > 0)
        return (int)d->fmt->streams[d->si]->codecpar->bit_rate;
    return d->fmt->bit_rate > 0 ? (int)d->fmt->bit_rate : 0;
}

int64_t dec_file_size(Dec *d)
{
    return d->fmt && d->fmt->pb ? avio_size(d->fmt->pb) : -1;
}

int64_t dec_duration_us(Dec *d)
{
    AVStream *st;
    int br;
    if (!d->fmt)
        return 0;
    if (d->fmt->duration > 0)
        return d->fmt->duration;
    st = d->fmt->streams[d->si];
    if (st->duration > 0)
        return av_rescale_q(st->duration, st->time_base, AV_TIME_BASE_Q);
    br = dec_bit_rate(d);
    return br > 0 && dec_file_size(d) > 0 ? dec_file_size(d) * 8 * AV_TIME_BASE / br : 0;
}

int64_t dec_position_ms(Dec *d)
{
    return d->fmt && d->rate > 0 ? d->pos * 1000 / d->rate : 0;
}

int dec_frame_size(Dec *d)
{
    if (d->cc && d->cc->frame_size > 0)
        return d->cc->frame_size;
    return d->last_nb > 0 ? d->last_nb : 1024;   /* PCM has no frame size of its own */
}

const char *dec_codec_name(Dec *d)
{
    return d->cc ? avcodec_get_name(d->cc->codec_id) : "";
}

/* ---------- encoding ---------- */

static enum AVSampleFormat pick_fmt(const AVCodec *c)
{
    const enum AVSampleFormat *f = NULL, *p;
#if LIBAVCODEC_VERSION_INT >= AV_VERSION_INT(61, 13, 100)
    avcodec_get_supported_config(NULL, c, AV_CODEC_CONFIG_SAMPLE_FORMAT, 0, (const void **)&f, NULL);
#else
    f = c->sample_fmts;
#endif
    if (!f)
        return AV_SAMPLE_FMT_S16;
    for (p = f; *p != AV_SAMPLE_FMT_NONE; p++)
        if (*p == AV_SAMPLE_FMT_S16 || *p == AV_SAMPLE_FMT_S16P)
            return *p;
    return f[0];
}

static int enc_send(Enc *e, AVFrame *f)
{
    int r = avcodec_send_frame(e->cc, f);
    while (r >= 0) {
        r = avcodec_receive_packet(e->cc, e->pkt);
        if (r == AVERROR(EAGAIN) || r == AVERROR_EOF)
            return 0;
        if (r < 0)
            break;
        av_packet_rescale_ts(e->pkt, e->cc->time_base, e->st->time_base);
        e->pkt->stream_index = e->st->index;
        r = av_interleaved_write_frame(e->oc, e->pkt);
    }
    return -1;
}

int enc_close(Enc *e)
{
    int r = 0;
    if (e->started) {
        if (enc_send(e, NULL) < 0)
            r = -1;
        if (av_write_trailer(e->oc) < 0)
            r = -1;
    }
    if (e->oc && !(e->oc->oformat->flags & AVFMT_NOFILE))
        avio_closep(&e->oc->pb);
    avformat_free_context(e->oc);
    avcodec_free_context(&e->cc);
    swr_free(&e->swr);
    av_frame_free(&e->frm);
    av_packet_free(&e->pkt);
    memset(e, 0, sizeof *e);
    return r;
}

int enc_open(Enc *e, const char *path, int bit_rate, int rate, int ch)
{
    size_t len = strlen(path);
    const char *muxer;
    const AVCodec *c;
    AVChannelLayout in = {0};

    enc_close(e);
    if (rate <= 0 || ch < 1 || ch > 8 || len < 5)
        return -1;
    if (!strcasecmp(path + len - 4, ".wav")) {
        muxer = "wav";
        c = avcodec_find_encoder(AV_CODEC_ID_PCM_S16LE);
    } else if (!strcasecmp(path + len - 4, ".mp3")) {
        muxer = "mp3";
        c = avcodec_find_encoder_by_name("libmp3lame");
    } else
        return -2;
    if (!c)
        return -3;
    if (avformat_alloc_output_context2(&e->oc, NULL, muxer, path) < 0)
        return -4;
    if (c->id == AV_CODEC_ID_PCM_S16LE)
        e->oc->flags |= AVFMT_FLAG_BITEXACT;   /* plain 44-byte WAV header, no INFO chunk */
    e->st = avformat_new_stream(e->oc, NULL);
    e->cc = avcodec_alloc_context3(c);
    e->pkt = av_packet_alloc();
    e->frm = av_frame_alloc();
    if (!e->st || !e->cc || !e->pkt || !e->frm)
        goto fail;
    e->cc->sample_rate = rate;
    av_channel_layout_default(&e->cc->ch_layout, ch);
    e->cc->sample_fmt = pick_fmt(c);
    if (bit_rate > 0 && c->id != AV_CODEC_ID_PCM_S16LE)
        e->cc->bit_rate = bit_rate;
    e->cc->time_base = (AVRational){1, rate};
    if (e->oc->oformat->flags & AVFMT_GLOBALHEADER)
        e->cc->flags |= AV_CODEC_FLAG_GLOBAL_HEADER;
    if (avcodec_open2(e->cc, c, NULL) < 0
            || avcodec_parameters_from_context(e->st->codecpar, e->cc) < 0)
        goto fail;
    e->st->time_base = e->cc->time_base;
    e->ch = ch;
    e->frame_size = e->cc->frame_size > 0 ? e->cc->frame_size : 1024;

    av_channel_layout_default(&in, ch);
    if (swr_alloc_set_opts2(&e->swr, &e->cc->ch_layout, e->cc->sample_fmt, rate,
                            &in, AV_SAMPLE_FMT_S16, rate, 0, NULL) < 0 || swr_init(e->swr) < 0)
        goto fail;
    e->frm->format = e->cc->sample_fmt;
    e->frm->sample_rate = rate;
    e->frm->nb_samples = e->frame_size;
    if (av_channel_layout_copy(&e->frm->ch_layout, &e->cc->ch_layout) < 0
            || av_frame_get_buffer(e->frm, 0) < 0)
        goto fail;
    if (avio_open(&e->oc->pb, path, AVIO_FLAG_WRITE) < 0)
        goto fail;
    if (avformat_write_header(e->oc, NULL) < 0)
        goto fail;
    e->started = 1;
    return e->frame_size;
fail:
    enc_close(e);
    return -5;
}

int enc_write(Enc *e, const int16_t *s, int nshorts)
{
    const uint8_t *in = (const uint8_t *)s;
    int n;
    if (!e->started)
        return -1;
    n = nshorts / e->ch;
    if (n > e->frame_size)
        n = e->frame_size;
    if (n <= 0)
        return -1;
    e->frm->nb_samples = e->frame_size;
    if (av_frame_make_writable(e->frm) < 0)
        return -1;
    if (swr_convert(e->swr, e->frm->data, n, &in, n) != n)
        return -1;
    e->frm->nb_samples = n;
    e->frm->pts = e->pts;
    e->pts += n;
    return enc_send(e, e->frm);
}
