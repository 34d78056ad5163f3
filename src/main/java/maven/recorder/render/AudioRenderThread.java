/*
 * Background thread that re-encodes an audio file: it decodes the source, runs the samples through
 * MavenRecorderPSC and then MavenRecorderNS, and writes them through the same FFmpegRenderer to an
 * output path. The constructor starts the thread paused. render() prepares the decoder and wakes
 * the thread, and run() then calls processChunk repeatedly. Each chunk tops up a RingShortBuffer,
 * pops fixed PSC frames and regroups the processed output into encoder-sized frames. prepare and
 * processChunk synchronize on the thread object, while paused and waiting are coordinated through
 * a separate lock.
 */
package maven.recorder.render;

import android.util.Log;

import maven.recorder.audio.RingShortBuffer;
import maven.recorder.util.FormatUtil;
import maven.recorder.util.RecorderLog;
import maven.recorder.jnis.FFmpegRenderer;
import maven.recorder.jnis.MavenRecorderNS;
import maven.recorder.jnis.MavenRecorderPSC;
import maven.recorder.settings.RecorderSettings;

public class AudioRenderThread extends Thread {
    private boolean destroyed = false;
    /**
     * Monitor for the pause and wake handshake between render() and run(); it is separate from the
     * thread object's own monitor, which the synchronized methods use.
     */
    private Object lock = new Object();
    /**
     * True only while run() is inside lock.wait(), so render() calls notify only when the thread
     * is actually waiting.
     */
    private boolean waiting = false;
    private boolean running = true;
    private boolean paused = true;
    private boolean stopRequested = false;
    /**
     * Set at the end of every processChunk; together with stopRequested it lets run() release the
     * codec once.
     */
    private boolean codecReady = false;
    private int frameSamples = 1024;
    PositionListener listener;
    /**
     * Last pair sent by notifyPosition; starting at -1 makes the first call fire, because state
     * and position are never negative.
     */
    int lastState = -1;
    int lastPosition = -1;
 
    public AudioRenderThread() {
        super();
        RecorderLog.info("RenderAlchemist Open!");
        // Every field initializer has already run, so the new thread sees paused as true and
        // blocks in run() until render() wakes it.
        start();
    }
 
  /**
   * 48000 × 2 × 3 = 288000 shorts, which sizes the decode, ring, pending and work buffers alike.
   */
  private static final int ONE_SECOND_SAMPLES = 48000 * 2 * 3;

    private final int bufferSize = ONE_SECOND_SAMPLES;

	private boolean decoderReady = false;
	private FFmpegRenderer decoder = null;
	private RingShortBuffer decoderTube = null;

	private short[] decodedBuffer = new short[bufferSize];
	private String codecName       = "";
    private int bitRate          = 0;
    private int frequency        = 0;
    private int channels         = 0;
	private int frameSize        = 0;

    private short[] tubeBuffer = new short[bufferSize];
    private short[] processedBuffer = new short[bufferSize];
    private int outputFrameSize = frameSamples;

    // 정지 요청: 다음 대기 시 코덱을 해제한다
    public void requestStop() {
        // The lock is not touched here, so a waiting thread is not woken; run() releases the codec
        // only after a processChunk has finished and set codecReady.
        this.state = STATE_END;
        this.paused = true;
        this.stopRequested = true;
    }

	/**
	 * INVALID until the first prepare, then READY during prepare, BUSY after render, END after
	 * requestStop and FINISHED when input runs out; the value leaves this class only through
	 * notifyPosition.
	 */
	private int state = STATE_INVALID;
	private static final int STATE_INVALID  = 0;
	private static final int STATE_READY    = 1;
	private static final int STATE_BUSY     = 2;
	private static final int STATE_END      = 3;
	private static final int STATE_FINISHED = 4;
    /**
     * 현재 재생 사운드의 재생위치
     */
    private int position        = 0;
    private int durationSec = 0;
    /**
     * Serves both as the position modulus and as the sleep length in milliseconds in processChunk.
     */
    private final int positionStep  = 100;
    private int lastReportedPosition = -1;
 
    /**
     * Returns half of the count the decoder reports, or the decoder's own code when that count is
     * 1 or less; -16 means no decoder is prepared. For example, a report of 4096 returns 2048, and
     * with 3 channels only 682 × 3 = 2046 shorts are copied.
     */
    private int fetchDecoded(short[] outBuffer, int maxShorts, int channelCount) {
        // 디코더가 준비되지 않음
        if (!decoderReady) {
            return -16;
        }

        int decodedShortBufferSize = decoder.getDecodedShortBuffer(decodedBuffer, bufferSize);
        if (decodedShortBufferSize <= 1) {
            switch (decodedShortBufferSize) {
                case -2:
                    RecorderLog.error("DecoderGetBuffer()::decodedShortBufferSize is decoding End.");
                    return decodedShortBufferSize;
                case 0:
                case 1:
                    RecorderLog.error("DecoderGetBuffer()::decodedShortBufferSize Impossible to Make ShortBuffer.");
                    return decodedShortBufferSize;
                case -15:
                case -14:
                case -13:
                case -12:
                case -11:
                case -10:
                    RecorderLog.error("DecoderGetBuffer()::decodedShortBufferSize returns wrong value : " + decodedShortBufferSize + ". but decoding keep going");
                    return decodedShortBufferSize;
                case -1:
                    RecorderLog.error("DecodedShortBufferSize :" + decodedShortBufferSize);
                    return decodedShortBufferSize;
                default:
                    RecorderLog.error("DecoderGetBuffer()::decodedShortBufferSize is Unknown Error.");
                    return decodedShortBufferSize;
            }
        }

        int shortsPerSecond = decodedShortBufferSize / 2;
        frameSize = shortsPerSecond;
        int fetchNeeded = shortsPerSecond / channelCount;
        // processChunk passes decodedBuffer itself as outBuffer, and System.arraycopy handles that
        // overlap as if it went through a temporary copy.
        System.arraycopy(decodedBuffer, 0, outBuffer, 0, fetchNeeded * channelCount);
        return shortsPerSecond;
    }
 
 
    /**
     * Calls the listener only when state or position differs from the last pair. The pair is
     * recorded even with no listener, so a listener set later does not get an unchanged pair.
     */
    private void notifyPosition(int newState, int newPosition, int duration) {
        if (lastState != newState || lastPosition != newPosition) {
            lastState = newState;
            lastPosition = newPosition;
            if (listener != null) {
                listener.onPosition(newState, newPosition, duration);
            }
        }
    }
 
    /**
     * 디코더를 열고 재생 정보를 준비한다
     * @return 준비 성공 여부
     */
    private synchronized boolean prepare(String srcPath, String outputPath){
        // 재생준비중.........
        state = STATE_READY;

        // 마지막 표시된 재생위치 기록. 재타이머링 활용됨.
        lastReportedPosition = -1;

        // 디코더 초기화. Synchronized with processChunk, so a render under way finishes its chunk and
        // its file is closed before the decoder is replaced.
        if (decoder != null) {
            decoder.codecReleaser();
        }
        decoder = new FFmpegRenderer();
        decoderTube = new RingShortBuffer(bufferSize);
		if (openSource(srcPath)) {
            this.codecName = decoder.getCodecName();
            this.bitRate = decoder.getBitRate();
            this.channels = decoder.getChannels();
            this.frequency = decoder.getFrequency();
            this.frameSize = decoder.getFrameSize();
            // The shared speed and noise processors are set up for this file, as the player does.
            MavenRecorderNS.SetContentProperty(this.frequency, channels - 1);
            MavenRecorderPSC.Init(this.frequency, (short) channels, (short) 1024);
            RecorderSettings.setPscSpeed(RecorderSettings.getPscSpeed(), true);
            // Matches the 1024-sample frame given to MavenRecorderPSC.Init, counted in shorts
            // across all channels, so stereo gives 2048.
            this.frameSamples = channels * 1024;
            // codecPioneer receives the output path and stream properties, and its return times
            // channels is the frame size writeFrames emits, for example 1152 × 2 = 2304.
            this.outputFrameSize = channels * decoder.codecPioneer(outputPath, bitRate, this.frequency, channels);
            this.position = 0;
            // The first string is parsed and divided by 1000 with truncation, so "185400" gives
            // 185; a non-numeric string throws NumberFormatException out of render().
            this.durationSec = Integer.parseInt(FormatUtil.computeRecordTime(channels, this.frequency, bitRate, decoder.getFileSize(), decoder.getCodecName(), decoder.getDurationOfAPI())[0]) / 1000;
            this.decoderReady = true;
            return true;
        }
        this.decoderReady = false;
		return false;
	}
 
    private boolean openSource(String strFilePath) {
        int decodeRet;
        decodeRet = decoder.initDecoder();
        if (decodeRet==0) {
            decodeRet = decoder.setDataSource(strFilePath);
            if(decodeRet >= 0){
                RecorderLog.info("DecoderInit()::setDataSource is Success.");
                return true;
            }else{
                RecorderLog.error("DecoderInit()::setDataSource() is Fail("+decodeRet+").");
                return false;
            }
        }else{
            RecorderLog.error("DecoderInit()::initDecoder() is Fail("+decodeRet+").");
            return false;
        }
    }
 
	/**
	 * Holds processed shorts that do not yet fill an output frame, carried across processChunk
	 * calls.
	 */
	private int pendingCount = 0;
	private short[] pendingBuffer = new short[bufferSize];
 
    /**
     * Appends all count shorts or none: when they would pass bufferSize, nothing is copied and
     * writeFrames writes nothing for that chunk.
     */
    private boolean appendPending(short[] data, int count) {
        if (pendingCount + count <= bufferSize) {
            System.arraycopy(data, 0, pendingBuffer, pendingCount, count);
            pendingCount += count;
            return true;
        }
        return false;
    }
 
    /**
     * Moves the first outputSize shorts into dest, shifts the rest to the front and zeroes the
     * vacated tail. With pendingCount 3000 and outputSize 2304, 696 shorts remain and slots 696 to
     * 2999 are cleared.
     */
    private boolean drainPending(short[] dest, int outputSize) {
        if (pendingCount >= outputSize || outputSize <= 0) {
            System.arraycopy(pendingBuffer, 0, dest, 0, outputSize);
            for(int i = outputSize; i < pendingCount; i++) {
                pendingBuffer[i-outputSize] = pendingBuffer[i];
            }
            for(int i = pendingCount - outputSize; i< pendingCount; i++){
                pendingBuffer[i] = 0;
            }
            pendingCount -= outputSize;
            return true;
        }
        return false;
	}
	/**
	 * Reuses the caller's array as each frame written, overwriting it and zeroing it after each
	 * write. With 2048 shorts per call and 2304-short frames, the first call writes nothing and
	 * the second writes one frame, leaving 1792 pending.
	 */
	private void writeFrames(short[] data, int count) {
		if (appendPending(data, count)) {
			while (drainPending(data, outputFrameSize)) {
				decoder.audioFrameWriteToFile(data);
				for (int i = 0; i < outputFrameSize; i++) data[i] = 0;
			}
		}
	}
 
private synchronized void processChunk() {
    RecorderLog.info("RenderAlchemist main()");
    if (decoderReady) {
        // Shorts per PSC input frame across all channels, so 2 × 1024 = 2048 when PSC reports
        // 1024.
        int needShorts = channels * MavenRecorderPSC.getFrameSize();
        int decRet = 0;

        // Decodes only when the ring asks for more; otherwise decRet stays 0 and this step just
        // drains what is already buffered.
        if (decoderTube.needSamples(needShorts)) {
            decRet = fetchDecoded(decodedBuffer, frameSize, channels);
            int currentPosition = decoder.getCurrentPosition();
            if (position < currentPosition) {
                position = currentPosition;
            }
            // When position first lands on 99, 199 and so on, the thread sleeps 100 ms while still
            // holding this object's monitor, so prepare waits as well.
            if (position % positionStep == positionStep - 1) {
                if (lastReportedPosition != position) {
                    try {
                        sleep(positionStep);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    lastReportedPosition = position;
                }
            }
        }
        // A decode error is absorbed while the ring still holds a full frame. Only when it cannot
        // supply one does the file end: FINISHED, paused, codec released and the listener told.
        if (decRet < 0) {
            RecorderLog.error("main::mDecoderTube::decRet : " + decRet);
            if (decoderTube.canPopSamples(needShorts)) {
                Log.i("RenderAlchemist", "TTTT continue buffer");
                decRet = 0;
            } else {
                state = STATE_FINISHED;
                paused = true;
                decoder.codecReleaser();
                notifyPosition(state, position, durationSec);
                Log.e("RenderAlchemist", "TTTTT real END");
            }
        }

        if (decRet >= 0) {
            // fetchDecoded's 0 and 1 both count as non-negative, but only a nonzero count is
            // pushed, tagged with the decoder position.
            if (decRet != 0)
                decoderTube.pushShortSamples(decodedBuffer, decRet, decoder.getCurrentPosition());

            boolean popped;
            // Drains every full frame the ring holds before returning, so output keeps pace with
            // decoding.
            do {
                if (decoderTube.canPopSamples(needShorts)) {
                    popped = decoderTube.popShortSamples(needShorts, tubeBuffer);
                    if (popped) {
                        MavenRecorderPSC.Process(tubeBuffer, 0, needShorts, processedBuffer, 0, frameSamples);
                        MavenRecorderNS.Process(processedBuffer, frameSamples / channels);
                        writeFrames(processedBuffer, frameSamples);
                        notifyPosition(state, position, durationSec);
                    }
                } else {
                    popped = false;
                }
            } while (popped);
        }
    } else {
        RecorderLog.error("mDecoderTube is null");
    }
    // Set even when no decoder was ready, which lets a pending stop release the codec on the next
    // pause.
    codecReady = true;
}
 
	/**
	 * Returns false and leaves the thread paused when the source cannot be opened.
	 */
	public boolean render(String srcPath, String outputPath) {
		if (prepare(srcPath, outputPath)) {
			// Under lock, so the thread either sees paused false before it waits or is waiting
			// when notify comes.
			synchronized(lock) {
				if (paused) {
					paused = false;
				}
				if (waiting) {
					lock.notify();
				}
			}
			Log.i("TTTT", "RenderAlchemist:Play()");
			// This is set after the wake-up, so the first positions the running thread reports may
			// still carry STATE_READY.
			state = STATE_BUSY;
            return true;
		}
		return false;
    }
 
    @Override
    public void run() {
        // Thread.run does nothing here, because no Runnable was passed to the constructor.
        super.run();
        while (running) {
            if (paused) {
                // Releases the codec once per stop, and only after a processChunk has completed
                // since the previous release.
                if (codecReady && stopRequested) {
                    codecReady = false;
                    stopRequested = false;
                    if (decoder != null) {
                        decoder.codecReleaser();
                    }
                }
                synchronized(lock) {
                    waiting = true;
                    try {
                        // Once woken, by notify or interrupt, processChunk runs at least once
                        // before paused is checked again. render may have run since paused was
                        // read.
                        if (paused)
                            lock.wait();
                    } catch (InterruptedException e) {
                        RecorderLog.error("controllMutex error:" + e);
                    }
                    waiting = false;
                }
            }
            processChunk();
        }
        destroyed = true;
        RecorderLog.info("Destroyed");
    }
    /**
     * notifyPosition reads the listener on the render thread, and a null listener turns reporting
     * off.
     */
    public void setListener(PositionListener l) {
        listener = l;
    }
}
