/*
 * Wraps a native FFmpegDecoder for one audio file: the constructor opens the file and caches its
 * codec, bit rate, channel count, sample rate and output buffer size, and decodeInto then pulls
 * decoded 16-bit samples one call at a time. Seeking, duration and position go straight to the
 * native decoder. isOpen reports whether setup succeeded, and decodeInto refuses to decode when it
 * did not.
 */
package maven.recorder.audio;

import maven.recorder.jnis.FFmpegDecoder;
import maven.recorder.util.RecorderLog;

public class AudioDecoder {
    private String sourcePath;
    private final int targetChannels = 2;
    private final int queueDepth = 4;
    private final int minBlocks = 4;
    private final int bitDepth = 8;
    private boolean opened = false;
    private String codecName;
    private int bitRate;
    private int channels;
    private int frequency;
    private int bytesPerSample;
    private int bufferSize;
    private FFmpegDecoder decoder;

    public AudioDecoder(String filePath) {
        opened = false;
        decoder = new FFmpegDecoder();
        // Stream details are cached only when both native init returns 0 and setDataSource returns
        // a non-negative value; otherwise opened stays false and the getters return 0.
        if (decoder.initDecoder() == 0) {
            sourcePath = filePath;
            int ret = decoder.setDataSource(sourcePath);
            if (ret >= 0) {
                codecName = decoder.getCodecName();
                bitRate = decoder.getBitRate();
                channels = decoder.getChannels();
                frequency = decoder.getFrequency();
                bytesPerSample = decoder.getBytesPerSample();
                // Output buffer length is in shorts, so a larger sample width gives a smaller
                // buffer; callers size their decode buffer from getOutputSize.
                bufferSize = 576000 / bytesPerSample;
                opened = true;
            }
        }
        if (!opened) {
            RecorderLog.error("DecoderTube() initializing fail.");
        }
    }

    public int seekTo(long millis) {
        return decoder.seekTo(millis);
    }

    /**
     * Returns the number of 16-bit samples written into buffer, or a non-positive code;
     * PlaybackThread treats -2 as end of stream.
     */
    public int decodeInto(short[] buffer) {
        int decodedCount;
        if (!opened) {
            // Reported without touching the native decoder, so a failed open never reaches native
            // decoding.
            decodedCount = -16;
        } else {
            decodedCount = decoder.getDecodedShortBuffer(buffer);
            // Non-positive codes are only logged here and returned unchanged, so each caller
            // decides whether to stop or go on.
            if (decodedCount <= 0) {
                switch (decodedCount) {
                    case -15:
                    case -14:
                    case -13:
                    case -12:
                    case -11:
                    case -10:
                        RecorderLog.error("DecoderTube() decodedError(" + decodedCount
                                + ") returns wrong value, but decoding keep going");
                        break;
                    case -2:
                        RecorderLog.error("DecoderTube() decodedError(" + decodedCount + ") Decoding End.");
                        break;
                    case -1:
                    case 0:
                        RecorderLog.error("DecoderTube() decodedError(" + decodedCount + ") errorFrameSize:" + decodedCount);
                        break;
                    default:
                        RecorderLog.error("DecoderTube() decodedError(" + decodedCount + ") Unknown Error.");
                        break;
                }
            } else {
                // Byte count to 16-bit sample count
                decodedCount = decodedCount / 2;
            }
        }
        return decodedCount;
    }

    public boolean isOpen() {
        return this.opened;
    }

    public int getOutputSize() {
        return bufferSize;
    }

    public int getChannels() {
        return channels;
    }

    public int getFrequency() {
        return frequency;
    }

    public long getDuration() {
        return decoder.getDuration();
    }

    public long getPosition() {
        return decoder.getCurrentPosition();
    }
}
