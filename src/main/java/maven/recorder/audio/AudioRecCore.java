/*
 * Records 16-bit microphone PCM for the encoder thread. AudioRecord notifies once per page, and
 * PositionListener turns each notification into processPage. processPage reads the page and gets a
 * level from MavenRecorderEQ. It stacks framePages pages in recordBuffer and queues a copy of each
 * full buffer on EncodeQueue, reporting level changes and new seconds to the RecordCallback. Call
 * initCore, then startRecording, then pauseRecording or requestRelease; a release is carried out
 * by the next processPage.
 */
package maven.recorder.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import maven.recorder.jnis.MavenRecorderEQ;
import maven.recorder.util.RecorderLog;
import maven.recorder.util.SampleSizeCalc;

public class AudioRecCore {
	final private int stateIdle = 0;
	final private int stateActive = 1;
	final private int stateError = -1;
	final private int statePending = 2;
	/**
	 * Ready and paused share value 1 with active, so status cannot tell them apart; pausing lives
	 * in the paused field.
	 */
	final private int stateReady = stateActive;
	final private int statePaused = stateActive;
	final private int stateDone = statePending;

	private int pageSize = -1; // Sample : n
	private int framePages = -1; // Page Cnt : sCnt
	private int sampleRate = -1;

	private int channelConfig = -1;
	private int channelCount = -1;

	private int pageIndex = 0;

	private short[] recordBuffer = null; // pageSize
	private int minBufferBytes = -1;
	final private int bufferMultiplier = 4;
	private AudioRecord audioRecord = null;

	private int totalSamples = 0;
	private int status = stateIdle;

	private int pageSampleCount;
	private short[] pageBuffer;
	private EncodeQueue encodeQueue = null;

	/* EQ 체크 조작용 */
	private int eqResult;
	private boolean notifyEnabled;
	private long lastReportedSeconds;

	public void initCore(Context pContext, int sampleRate, int channelCount, int singleFrameSize) {
		this.context = pContext;
		/* Initialize the instance variables. */
		this.status = stateReady;
		this.totalSamples = 0;
		this.eqResult = 0;
		this.lastReportedSeconds = 0;
		this.notifyEnabled = true;
		this.sampleRate = sampleRate;
		this.channelConfig = channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
		this.channelCount = channelCount;
		// pageSize counts shorts over all channels: 1024 frames stereo give 2048, and with
		// framePages 4 each page is 512 shorts.
		this.pageSize = singleFrameSize * channelCount;
		this.framePages = SampleSizeCalc.computeSampleSize(this.pageSize);
		this.pageIndex = 0;
		this.recordBuffer = new short[this.pageSize];

		RecorderLog.info("AudioRecCore:AudioRecCoreInitSetting:" + "frame_page:" + this.framePages + ",pageCount:"
				+ this.pageIndex);

		// Integer division: if framePages does not divide pageSize, the tail of recordBuffer is
		// never written.
		this.pageSampleCount = this.pageSize / this.framePages;
		this.pageBuffer = new short[pageSampleCount];

		this.encodeQueue = new EncodeQueue(this);

		/* Set up the AudioRecord */
		int minBufferSize = AudioRecord.getMinBufferSize(this.sampleRate, this.channelConfig,
				AudioFormat.ENCODING_PCM_16BIT);
		// Computed before the error check, so a failure logs the error code times 4, e.g. -8 for
		// ERROR_BAD_VALUE.
		this.minBufferBytes = minBufferSize * this.bufferMultiplier;

		switch (minBufferSize) {
		case AudioRecord.ERROR:
		case AudioRecord.ERROR_BAD_VALUE:
		case AudioRecord.ERROR_INVALID_OPERATION:
			this.status = stateError;
			RecorderLog.error("Audio_Rec_Min_Buffer_Size Error");
			RecorderLog.error("AudioRecCore:AudioRecCoreInitSetting:sampleRate(" + sampleRate + "),channelCount(" + channelCount
					+ "),singleFrameSize(" + singleFrameSize + ") init Fail. MinBufferSize:"
					+ this.minBufferBytes);
			break;
		default:
			this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, this.sampleRate, this.channelConfig,
					AudioFormat.ENCODING_PCM_16BIT, this.minBufferBytes);

			// Clears a release flag left from an earlier session so the first page is read, not
			// released.
			this.releasing = false;
			this.setupPositionListener(true);

			if (this.status == stateReady) {
				RecorderLog.info("AudioRecCore:AudioRecCoreInitSetting:sampleRate(" + sampleRate + "),channelCount(" + channelCount
						+ "),singleFrameSize(" + singleFrameSize + ") init Success. MinBufferSize:"
						+ this.minBufferBytes);
			} else
				RecorderLog.error("AudioRecCore:AudioRecCoreInitSetting:sampleRate(" + sampleRate + "),channelCount(" + channelCount
						+ "),singleFrameSize(" + singleFrameSize + ") init Fail. MinBufferSize:"
						+ this.minBufferBytes);
			break;
		}
	}

	/* EQ 체크, 소요된 시간 체크, 에러 체크 */
	private RecordCallback callback = null;

	public void setCallback(RecordCallback recordCallback) {
		this.callback = recordCallback;
	}

	/**
	 * Re-enabling reports the stored level and second at once; processPage stops updating them
	 * while disabled, so they date from before.
	 */
	public void setNotifyEnabled(boolean enabled) {
		this.notifyEnabled = enabled;
		if (this.notifyEnabled) {
			notifyEqResult(this.eqResult);
			// lastReportedSeconds holds whole seconds, so it is scaled back to milliseconds.
			notifyElapsed(this.lastReportedSeconds * 1000);
		}
	}
	
	public boolean startRecording(){
		if (null != this.audioRecord) {
			this.audioRecord.startRecording();
			// Clearing paused lets PositionListener start calling processPage.
			this.paused = false;
		} else {
			if (this.status == this.stateReady) {
				this.status = this.stateError;
			}
		}
		return this.status == this.stateReady;
	}
	
	/* Waits for a running processPage() to finish before stopping */
    public boolean pauseRecording() {
		if (null != this.audioRecord) {
			// paused is set before the wait so no new page starts while the running one finishes.
			this.paused = true;
			RecorderLog.info("logicing:" + busy);
			int cnt = 0;
			while (busy == true) {
				RecorderLog.info("while" + cnt);
				cnt++;
			}
			this.audioRecord.stop();
		} else {
			if (this.status == this.stateReady) {
				this.status = this.stateError;
			}
		}
		return this.status == this.stateReady;
	}

    /**
     * Only flags the release; the next processPage stops and frees the AudioRecord and the encoder
     * thread. Returns true when no AudioRecord exists, even after marking an error.
     */
    public boolean requestRelease() {
		if (null != this.audioRecord) {
			this.releasing = true;
			return this.status == this.stateReady;
		} else {
			if (this.status == this.stateReady) {
				this.status = this.stateError;
			}
		}
		return true;
	}

    AudioRecord.OnRecordPositionUpdateListener positionListener = new PositionListener(this);
    
    /**
     * Built with no Looper argument, so it binds to the constructing thread's Looper and encoder
     * errors are handled there.
     */
    Handler handler = new ErrorHandler(this);
    
    boolean releasing = false;
    
    /**
     * Guards the EncodeQueue list and carries its wait and notify between processPage and the
     * encoder thread.
     */
    Object lock = new Object();
    
    /**
     * Starts true so notifications do nothing until startRecording.
     */
    boolean paused = true;
    
    Context context;
    
    /**
     * True while processPage runs; pauseRecording and PositionListener wait on it.
     */
    boolean busy = false;
    
    private void setupPositionListener(boolean enabled){
    	if(enabled){
    		if (null != this.audioRecord) {
    			// Frames per page, so one notification per page: 2048 shorts stereo over 4 pages
    			// give 256 frames, a 512-short page.
    			final int notificationPeriodInFrames = 
    					((pageSize/channelCount)/framePages);
    			if (this.audioRecord.setPositionNotificationPeriod(notificationPeriodInFrames) == AudioRecord.SUCCESS) {
    				this.audioRecord.setRecordPositionUpdateListener(positionListener);
    				RecorderLog.info("AudioRecord Listener Setting is Success.");
    			} else {
    				this.status = this.stateError;
    				RecorderLog.error("AudioRecord Listener Setting is Fail.");
    			}
    		} else {
    			this.status = this.stateError;
    			RecorderLog.error("AudioRecord Listener Setting is Null.");
    		}
    	}
    }

    /* Reads up to bufferSize samples in at most five attempts */
    private int readSamples(short[] buffer, int bufferSize){
    	int cnt = 5;
    	if(null != this.audioRecord){
    		int readTotal = 0;
    		int remain = bufferSize;
    		// Asking 512 with reads of 300 then 212 returns 512; after five attempts a partial
    		// count is returned. ERROR_INVALID_OPERATION or ERROR_BAD_VALUE replaces any count so
    		// far.
    		while(remain > 0 && cnt-- > 0) {
    			int r = 0;
    			try{
    				r = this.audioRecord.read(buffer, readTotal, remain);
    			}catch(NullPointerException e){
    				break;
    			}
    			
    			switch(r){
    			case AudioRecord.ERROR_INVALID_OPERATION:
    			case AudioRecord.ERROR_BAD_VALUE:
    				readTotal = r;
    				remain = 0;
    				break;
    			default:
    				remain -= r;
    				readTotal += r;
    				break;
    			}
    		}
    		return readTotal;
    	}
    	return -1;
    }
    
    private void notifyEqResult(int eqResult){
    	if (this.callback != null) 
    		this.callback.onLevel(eqResult);
    }
    
    private void notifyElapsed(long ms){
    	if (this.callback != null) 
    		this.callback.onTime(ms);
    }
    
    synchronized public void processPage() {
        this.busy = true;
        if (this.releasing == true) {
            if (this.audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                try{this.audioRecord.stop();} catch (IllegalStateException e) {
                    RecorderLog.error("AudioRecord IllegalStateException");
                    this.status = this.stateError;
                }
            }
            this.paused = true;
            this.audioRecord.release();
            this.audioRecord = null;
            // Joins the encoder thread, which writes queued pages and releases the codec before it
            // ends.
            this.encodeQueue.stop();
            this.releasing = false;
        }
        else if (this.status == this.stateReady && this.paused == false) {
			int recordedSize = readSamples(this.pageBuffer, pageSampleCount);

			// A short or failed read drops the page: nothing is copied, counted or reported.
			if (recordedSize != pageSampleCount) {
				RecorderLog.error("Logic():RecordedSize not enough:" + recordedSize);
			} else {
				int eqValue = MavenRecorderEQ.Process(pageBuffer, pageSampleCount);

				if (this.notifyEnabled && (this.eqResult != eqValue)) {
					notifyEqResult(eqValue);
					this.eqResult = eqValue;
				}

				if (this.pageIndex < this.framePages) {
					System.arraycopy(this.pageBuffer, 0, this.recordBuffer, (pageSampleCount * this.pageIndex),
							pageSampleCount);
					this.pageIndex++;
				}

				// The queue gets a copy because the next page refills recordBuffer from slot 0.
				if (this.pageIndex == this.framePages) {
					this.pageIndex = 0;
					this.encodeQueue.enqueue(this.recordBuffer, true);
				}

				// Only full pages are counted, so elapsed time advances page by page.
				this.totalSamples += recordedSize;

				if (this.notifyEnabled) {
					long elapsedTime = getElapsedMs();

					// Reports only when the elapsed time enters a new whole second.
					if (this.lastReportedSeconds != elapsedTime / 1000) {
						notifyElapsed(elapsedTime);
						this.lastReportedSeconds = elapsedTime / 1000;
					}
				}
			}
		} else {
			RecorderLog.error("Logic():Error");
		}
        this.busy = false;
    }

	public long getElapsedMs() {
		// Elapsed time is pages read times truncated ms per page. A page holds pageSamples samples
		// of all channels, so pageSamples / channelCount frames. At 48000 Hz with 512 frames per
		// page, 10.67 becomes 10, so 1000 pages report 10000 ms.
		final long pageSamples = this.pageSize / this.framePages;

		long pagesRead = (this.totalSamples / pageSamples);
		long msPerPage = (long) (pageSamples / channelCount * 1000f / sampleRate);

		return pagesRead * msPerPage;
	}
}
