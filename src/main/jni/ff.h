/* FFmpeg decode (to interleaved s16, mono or stereo) and encode (WAV pcm_s16le or MP3). */
#ifndef FF_H
#define FF_H
#include <stdint.h>
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>
#include <libswresample/swresample.h>

typedef struct {
    AVFormatContext *fmt;
    AVCodecContext *cc;
    SwrContext *swr;
    AVPacket *pkt;
    AVFrame *frm;
    int si, rate, ch, eos, errors, last_nb;
    int in_fmt, in_rate;        /* what swr was built for */
    AVChannelLayout in_layout;
    int16_t *pend;              /* converted samples not handed out yet */
    int pend_cap, pend_n, pend_off;
    int64_t pos;                /* sample frame position of pend[pend_off] */
    int64_t skip_to;            /* after a seek: drop output before this position, -1 none */
} Dec;

typedef struct {
    AVFormatContext *oc;
    AVCodecContext *cc;
    AVStream *st;
    SwrContext *swr;
    AVFrame *frm;
    AVPacket *pkt;
    int frame_size, ch, started;
    int64_t pts;
} Enc;

int dec_open(Dec *d, const char *path);      /* 0 ok, <0 error */
void dec_close(Dec *d);
/* Up to max shorts (whole sample frames) of decoded PCM at *out, valid until the next call;
 * returns their count, -2 at the end of the stream (kept until a seek). */
int dec_read(Dec *d, const int16_t **out, int max);
int dec_seek(Dec *d, int64_t ms);
int64_t dec_duration_us(Dec *d);
int64_t dec_position_ms(Dec *d);
int dec_bit_rate(Dec *d);
int dec_frame_size(Dec *d);
const char *dec_codec_name(Dec *d);
int64_t dec_file_size(Dec *d);

int enc_open(Enc *e, const char *path, int bit_rate, int rate, int ch); /* frame size or <0 */
int enc_write(Enc *e, const int16_t *s, int nshorts);                    /* 0 ok, <0 error */
int enc_close(Enc *e);                                                   /* safe twice */

#endif
