/*
 * Holds 16-bit samples in a fixed-size circular array, tagging each sample with the timestamp of
 * the push that brought it. writeIndex and readIndex only grow, so their difference is the number
 * of unread samples, and each slot is the index modulo capacity. For example, with capacity 8,
 * write 6 and read 4, two samples wait and six slots are free.
 */
package maven.recorder.audio;

import maven.recorder.util.RecorderLog;

public class RingShortBuffer {
    private int capacity = 0;
    private short[] samples = null;
    private double[] timestamps = null;
    private int writeIndex = 0;
    private int readIndex = 0;
    private double lastTimestamp = 0;

    public RingShortBuffer(int size) {
        capacity = size;
        samples = new short[capacity];
        timestamps = new double[capacity];
    }

    public void pushShortSamples(short[] buffer, int sample_size, double time) {
        // A push larger than the free room is rejected whole and writeIndex is left unchanged, so
        // unread samples are never overwritten.
        if (sample_size <= capacity - (writeIndex - readIndex)) {
            for (int i = 0; i < sample_size; i++) {
                samples[(writeIndex + i) % capacity] = buffer[i];
                timestamps[(writeIndex + i) % capacity] = time;
            }
            writeIndex += sample_size;
        } else {
            RecorderLog.error("RingShortBuffer::pushArray error.");
        }
    }

    public boolean needSamples(int size) {
        return (writeIndex - readIndex) < size;
    }

    /**
     * Returns false without logging when the buffer is shorter than size. On success,
     * lastTimestamp takes the timestamp of the first sample popped.
     */
    public boolean popShortSamples(int size, short[] buffer) {
        boolean result = false;
        if (buffer.length >= size) {
            if ((writeIndex - readIndex) >= size) {
                lastTimestamp = timestamps[(readIndex + 0) % capacity];
                for (int i = 0; i < size; i++)
                    buffer[i] = samples[(readIndex + i) % capacity];
                readIndex += size;
                result = true;
            } else {
                RecorderLog.error("RingShortBuffer::getSamples error.");
            }
        }
        return result;
    }

    public boolean canPopSamples(int size) {
        // A size of zero or less is never poppable, even in an empty buffer.
        return (size > 0) && (writeIndex - readIndex >= size);
    }
}
