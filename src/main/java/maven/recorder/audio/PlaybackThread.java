/*
 * Runs playback on its own thread as a state machine: run polls the state and dispatches each pass
 * to a handler, and the public methods change that state from other threads. In the playing state,
 * audio is decoded buffer by buffer, staged through a native ring buffer in frame-sized chunks,
 * passed through MavenRecorderPSC and then MavenRecorderNS, and written to the AudioPlayCore sink.
 * Play, stop and shutdown wake waiting handlers through controlLock, and speed and seek requests
 * travel in volatile fields that the decode loop picks up between chunks. A PlaybackListener gets
 * position updates and one state code per handler pass.
 */
package maven.recorder.audio;

import maven.recorder.jnis.MavenRecorderNS;
import maven.recorder.jnis.MavenRecorderPSC;
import maven.recorder.jnis.MavenRingBuffer;
import maven.recorder.settings.RecorderSettings;
import maven.recorder.util.RecorderLog;

public class PlaybackThread extends Thread {
    private final int pollIntervalMs = 100;
    private boolean running = true;
    private boolean ready = false;
    private int channels = 1;
    private int frameSamples = MavenRecorderPSC.getLargeFrameSize();
    private int blockSamples = MavenRecorderPSC.getDefaultFrameSize();
    private long durationMs = 0;
    /**
     * Whole second of the last reported position; playback positions are only reported when it
     * changes.
     */
    private long lastSecond = 0;
    private volatile boolean speedPending = false;
    private int pendingSpeed = 0;
    private boolean pendingDirty = false;
    private final int seekStepMs = 5000;
    /**
     * 0 means no seek pending; 1, 2 and 3 come from seekTo, seekForward and seekBackward, and the
     * decode loop treats all three alike.
     */
    private volatile int pendingCommand = 0;
    private volatile long seekTargetMs = 0;
    // 0 polling, 1 playing, 2 paused, 3 stopped, 4 flush and wait, 5 release
    private int state = 0;
    private Object stateLock = new Object();
    private PlaybackListener listener = null;
    private Object controlLock = new Object();
    /**
     * Starts at -1 so the first report, even one at 0 ms, is always delivered.
     */
    private long lastReportedMs = -1;
    private AudioDecoder decoder;
    private AudioPlayCore sink;
    private MavenRingBuffer ringBuffer;
    private short[] decodeBuffer;
    private int decodedCount;
    private short[] inputBuffer;
    private short[] outputBuffer;
    /**
     * Static, so every instance shares it; seekForward and seekBackward step from it.
     */
    public static long lastPositionMs = 0;

    /**
     * The thread starts itself only when the decoder and sink are non-null, so a caller should
     * check isReady before calling play.
     */
    public PlaybackThread(AudioDecoder decoder, AudioPlayCore sink) {
        this.decoder = decoder;
        this.sink = sink;
        ringBuffer = new MavenRingBuffer(16);
        if (this.decoder == null || this.sink == null || ringBuffer == null) {
            RecorderLog.error("AudioTrackIsland() initializing fail.");
            ready = false;
            return;
        } else {
            decodeBuffer = new short[this.decoder.getOutputSize()];
            decodedCount = 0;
            channels = this.decoder.getChannels();
            // Frame sizes count interleaved samples over all channels, e.g. with 2 channels each
            // buffer holds twice the large frame size in shorts.
            frameSamples = MavenRecorderPSC.getLargeFrameSize() * channels;
            blockSamples = MavenRecorderPSC.getDefaultFrameSize() * channels;
            inputBuffer = new short[frameSamples];
            outputBuffer = new short[frameSamples];
            durationMs = this.decoder.getDuration();
            ready = true;
            setPriority(Thread.MAX_PRIORITY);
            start();
        }
    }

    private void reportPosition(long currentMs, long totalMs) {
        // Drops repeated values, so waitIdle's position 0 reaches the listener once per stay in
        // the idle state.
        if (lastReportedMs != currentMs && listener != null) {
            lastReportedMs = currentMs;
            listener.onPosition(currentMs, totalMs);
        }
    }

    /**
     * State 0 reports position zero, then sleeps up to pollIntervalMs or until play, stop or
     * shutdown notifies.
     */
    private void waitIdle() {
        notifyListener(0L);
        reportPosition(0, durationMs);
        synchronized (controlLock) {
            try {
                controlLock.wait(pollIntervalMs);
            } catch (InterruptedException e) {
                RecorderLog.error("controllMutex error:" + e);
            }
        }
    }

    /**
     * Runs once per pass in state 1: it decodes one buffer, then drains it through the ring buffer
     * before returning to run, which checks the state again.
     */
    private void decodeAndPlay() {
        notifyListener(1L);
        int decodedResult = decoder.decodeInto(decodeBuffer);
        // End of stream moves to state 4, so the next pass rewinds and reports the full duration.
        if (decodedResult == -2) {
            setState(4);
        } else {
            if (decodedResult > 0) {
                // After a failed decode the count from the last good buffer is kept; a new
                // successful decode replaces it.
                decodedCount = decodedResult;
            } else {
                RecorderLog.error("Decode Error:" + decodedResult);
            }
            // Report position whenever the second changes
            long currentMs = decoder.getPosition();
            if (currentMs > 0) {
                long second = currentMs / 1000;
                // For example, 12345 ms reports as second 12, 12900 ms is skipped, and 13010 ms
                // reports again.
                if (second != lastSecond) {
                    lastPositionMs = currentMs;
                    lastSecond = second;
                    reportPosition(lastPositionMs, durationMs);
                }
            }
            // Feed ring buffer and process
            // Chunk size is in samples across all channels.
            int chunkSize = MavenRecorderPSC.getFrameSize() * channels;
            int offset = 0;
            while (decodedCount > 0) {
                // The speed is applied here on the playback thread, and the chunk size is read
                // again because the frame size is read afresh after the speed is set.
                if (speedPending) {
                    RecorderSettings.setPscSpeed(pendingSpeed, pendingDirty);
                    chunkSize = MavenRecorderPSC.getFrameSize() * channels;
                    speedPending = false;
                }

                if (ringBuffer.needSamples(chunkSize) > 0) {
                    // A full chunk is pushed when enough decoded samples remain; otherwise the
                    // shorter tail is pushed, so the last part of a buffer is not lost. Offsets
                    // advance only when the push returns a non-negative value.
                    if ((decodedCount - chunkSize) >= 0) {
                        if (ringBuffer.pushShortSamples(decodeBuffer, offset, chunkSize) >= 0) {
                            decodedCount -= chunkSize;
                            offset += chunkSize;
                        }
                    } else if (decodedCount > 0) {
                        if (ringBuffer.pushShortSamples(decodeBuffer, offset, decodedCount) >= 0) {
                            offset += decodedCount;
                            decodedCount -= decodedCount;
                        }
                    }
                }
                if (ringBuffer.canPopSamples(chunkSize) > 0) {
                    // Each chunk popped from the ring yields blockSamples of output, and the noise
                    // stage is given the count per channel, i.e. blockSamples / channels.
                    if (ringBuffer.popShortSamples(chunkSize, inputBuffer, 0, frameSamples) >= 0) {
                        MavenRecorderPSC.Process(inputBuffer, 0, chunkSize, outputBuffer, 0, blockSamples);
                        MavenRecorderNS.Process(outputBuffer, blockSamples / channels);
                        sink.writeSamples(outputBuffer, 0, blockSamples);
                    }
                }
                // Handle seek commands
                // Cleared before the seek, so a request made meanwhile is handled on the next pass.
                if (pendingCommand > 0) {
                    pendingCommand = 0;
                    decoder.seekTo(seekTargetMs);
                    ringBuffer.clear();
                    // Leaving the loop skips the rest of the decoded buffer, so audio from before
                    // the seek is not played after it.
                    break;
                }
            }
        }
    }

    /**
     * State 2 pauses the sink and blocks until play() notifies. Interrupts are ignored; the loop
     * re-reads the state. The state is read again under controlLock, so a notify sent before the
     * wait is not lost.
     */
    private void waitForResume() {
        notifyListener(2L);
        sink.pausePlayback();
        synchronized (controlLock) {
            try {
                if (state == 2)
                    controlLock.wait();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * State 3 keeps the sink paused and wakes every pollIntervalMs, or sooner on play, stop or
     * shutdown, to read the state again.
     */
    private void waitStopped() {
        notifyListener(3L);
        sink.pausePlayback();
        synchronized (controlLock) {
            try {
                controlLock.wait(pollIntervalMs);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * State 4 rewinds to the start, empties the ring and reports the position at full duration.
     * The thread blocks only when the listener's onEvent(4) returns true; if it returns false, or
     * there is no listener, the state stays 4 and this repeats on the next pass.
     */
    private void flushAndWait() {
        sink.pausePlayback();
        decoder.seekTo(0);
        ringBuffer.clear();
        reportPosition(durationMs, durationMs);
        if (notifyListener(4L)) {
            synchronized (controlLock) {
                try {
                    // A play or shutdown sent before the wait is not lost; the stop that the
                    // listener itself sent is what the thread waits in.
                    if (state != 1 && state != 5)
                        controlLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void release() {
        notifyListener(5L);
        sink.stopPlayback();
        // Ends the run loop after this pass, which lets shutdown's join return.
        running = false;
    }

    // public interface

    public synchronized void setState(int newState) {
        // Every read and write of state goes through stateLock, and the public methods also lock
        // on this, so a state change never interleaves with another.
        synchronized (stateLock) {
            state = newState;
        }
    }

    public void requestSpeed(int speed, boolean dirty) {
        pendingSpeed = speed;
        pendingDirty = dirty;
        // The flag is volatile and written last, so once the playback thread sees it, it also sees
        // the speed and dirty values written before it.
        speedPending = true;
    }

    public void seekTo(long msec) {
        seekTargetMs = msec;
        pendingCommand = 1;
    }

    public void setListener(PlaybackListener l) {
        listener = l;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The notify wakes a handler blocked in waitIdle, waitForResume, waitStopped or flushAndWait
     * so the new state is read at once.
     */
    public synchronized void play() {
        setState(1);
        synchronized (controlLock) {
            controlLock.notify();
        }
    }

    public boolean notifyListener(long state) {
        if (listener != null) {
            return listener.onEvent(state);
        } else {
            return false;
        }
    }

    /**
     * No notify is needed: the playback thread is decoding, not waiting, so it sees state 2 on its
     * next pass and pauses the sink.
     */
    public synchronized void pause() {
        setState(2);
    }

    public synchronized void stopPlaying() {
        setState(3);
        synchronized (controlLock) {
            controlLock.notify();
        }
    }

    /**
     * Blocks the caller until run returns, so it must not be called from the playback thread
     * itself.
     */
    public void shutdown() {
        setState(5);
        synchronized (controlLock) {
            controlLock.notify();
        }
        try {
            join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void seekForward() {
        seekTargetMs = lastPositionMs + seekStepMs;
        // The clamp applies only when the duration is known; e.g. 58000 ms plus the 5000 ms step
        // with a 60000 ms duration gives 60000.
        if (seekTargetMs > durationMs && durationMs > 0)
            seekTargetMs = durationMs;

        pendingCommand = 2;
    }

    public void seekBackward() {
        seekTargetMs = lastPositionMs - seekStepMs;
        // For example, 3000 ms minus the 5000 ms step gives -2000, which is clamped to 0.
        if (seekTargetMs < 0)
            seekTargetMs = 0;

        pendingCommand = 3;
    }

    public synchronized int currentState() {
        synchronized (stateLock) {
            return this.state;
        }
    }

    @Override
    public void run() {
        super.run();
        while (running) {
            switch (currentState()) {
                case 4:
                    flushAndWait();
                    break;
                case 1:
                    decodeAndPlay();
                    break;
                case 2:
                    waitForResume();
                    break;
                case 3:
                    waitStopped();
                    break;
                case 5:
                    release();
                    break;
                case 0:
                    waitIdle();
                    break;
            }
        }
    }
}
