/*
 * Plays 16-bit PCM through a streaming AudioTrack on the music stream. The constructor asks
 * AudioTrack for its minimum buffer size. On success it resets the native NS and PSC processors,
 * enlarges the buffer and creates the track. An error code instead leaves status at error with no
 * track. writeSamples starts playback once minBufferSize shorts have gone in. pausePlayback swaps
 * in a fresh track, and stopPlayback drops it.
 */
package maven.recorder.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import maven.recorder.jnis.MavenRecorderNS;
import maven.recorder.jnis.MavenRecorderPSC;
import maven.recorder.settings.RecorderSettings;
import maven.recorder.util.RecorderLog;

public class AudioPlayCore {

	final private int stateUninit = 0;
	final private int stateReady = 1;
	final private int stateError = -1;
	final private int statePaused = 2;

	final private int modeFlag = AudioTrack.MODE_STREAM;
	final private int trackStreamType = AudioManager.STREAM_MUSIC; // 이것을 RINGTONE으로 하면??

	private AudioTrack audioTrack = null;

	private int sampleRate, channels, frameMultiplier, frameLength;
	private int writtenBytes = 0;
	private int minBufferSize;

	final private int pageSize = 2048; // need page size? need min buffer size?

	private int status = stateUninit;
	private boolean paused = true;

	public AudioPlayCore(int sampleRate, int channels, int frameMultiplier) {
		writtenBytes = 0;
		this.sampleRate = sampleRate;
		this.channels = channels;
		this.frameMultiplier = frameMultiplier;
		// frameMultiplier must be nonzero; with the 2 that AudioPlayTube passes, this is 1024.
		this.frameLength = pageSize / this.frameMultiplier;

		minBufferSize = AudioTrack.getMinBufferSize(this.sampleRate, toChannelConfig(this.channels),
				AudioFormat.ENCODING_PCM_16BIT);

		switch (minBufferSize) {
		case AudioTrack.ERROR:
		case AudioTrack.ERROR_BAD_VALUE:
		case AudioTrack.ERROR_INVALID_OPERATION:
			status = stateError;
			RecorderLog.error("AudioPlayCore(" + sampleRate + "," + channels + "," + minBufferSize + ") init Fail.");
			break;
		default:
			initNativeNs(); // 이것의 데이터가 Shared preference 와 연결이 되어야 함
			// or singleton?
			initNativePsc();

			adjustBufferSize(this.sampleRate, this.channels, this.frameMultiplier);

			createTrack();

			status = stateReady;
			RecorderLog.info("AudioPlayCore(" + sampleRate + "," + channels + "," + minBufferSize + ") init Success");
			break;
		}
	}

	/**
	 * Any count other than 2 gives mono.
	 */
	private int toChannelConfig(int channelCount) {
		return channelCount == 2 ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO;
	}

	/**
	 * Raises minBufferSize to its smallest multiple above 0.15 s of samples, then rounds up to the
	 * next multiple of frameLength, adding a whole frame if it already is one. At 44100 Hz stereo
	 * the basic size is 13230: a minimum of 7056 doubles to 14112, and 14112 % 1024 = 800 adds
	 * 224, giving 14336.
	 */
	private void adjustBufferSize(int sampleRate, int channelCount, int multiplier) {
		final float basicLength = 0.15f;
		int basicBufferSize = (int) (sampleRate * channelCount * basicLength);
		int multiply = 1;

		while (minBufferSize * multiply <= basicBufferSize) {
			multiply++;
		}

		minBufferSize *= multiply;
		minBufferSize += frameLength - (minBufferSize % frameLength);
	}

	/**
	 * Returns the count written, or -1 when there is no track or write gives one of the three
	 * error codes.
	 */
	private int writeToTrack(short[] buffer, int offset, int length) {
		int tmpResult = -1;
		if (null != audioTrack) {
			tmpResult = audioTrack.write(buffer, offset, length);
			switch (tmpResult) {
			case AudioTrack.ERROR:
				RecorderLog.error("AudioTrack write() : ERROR.");
				tmpResult = -1;
				break;
			case AudioTrack.ERROR_BAD_VALUE:
				RecorderLog.error("AudioTrack write() : ERROR_BAD_VALUE.");
				tmpResult = -1;
				break;
			case AudioTrack.ERROR_INVALID_OPERATION:
				RecorderLog.error("AudioTrack write() : ERROR_INVALID_OPERATION.");
				tmpResult = -1;
				break;
			default:
				break;
			}
		}
		return tmpResult;
	}

	private void createTrack() {
		// The track buffer is minBufferSize times frameMultiplier bytes.
		audioTrack = new AudioTrack(trackStreamType, this.sampleRate, toChannelConfig(channels),
				AudioFormat.ENCODING_PCM_16BIT, minBufferSize * frameMultiplier, modeFlag);
	}

	public synchronized void writeSamples(short[] buffer, int offset, int length) {
		if (status != stateReady) {
			RecorderLog.error("AudioPlayCore:Logic() has Error");
		} else if (null == buffer) {
			RecorderLog.error("AudioPlayCore:Logic() buffer is null");
		} else {
			// writtenBytes counts shorts accepted since construction or the last pause, so
			// playback waits until minBufferSize of them are queued.
			if (status == stateReady && writtenBytes >= minBufferSize) {
				audioTrack.play();
			}

			// Loops until every sample is written. On an error it logs, sleeps 20 ms and tries
			// again, unless the track was released or the thread is interrupted.
			while (length > 0) {
				int result = writeToTrack(buffer, offset, length);
				if (result > 0) {
					offset += result;
					length -= result;
					writtenBytes += result;
				} else if (result == 0) {
					// Nothing was accepted: playback is started if enough is queued, and the same
					// write is tried again.
					if (status == stateReady && writtenBytes >= minBufferSize) {
						audioTrack.play();
					}
				} else {
					RecorderLog.info("AudioPlayCore:Logic() not enough write. written:" + offset + "/remain:" + length);
					if (null == audioTrack) {
						break;
					}

					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
						Thread.currentThread().interrupt();
						break;
					}
				}
			}
		}
	}

	public boolean isReady() {
		return status == stateReady;
	}

	/*
	 * Initializes the native source processor and reapplies the stored steps.
	 */
	public void initNativeNs() {
		// int sampleRate, int channel - 0 : mono, 1 : stereo
		MavenRecorderNS.Init();
		// A channel count of 1 or 2 becomes 0 or 1.
		MavenRecorderNS.SetContentProperty(this.sampleRate, this.channels - 1);

		RecorderSettings.setPamsStep(0, RecorderSettings.getPamsStep(0), true);
		RecorderSettings.setPamsStep(1, RecorderSettings.getPamsStep(1), true);
	}

	/*
	 * Initializes the native PSC processor and reapplies the stored speed.
	 */
	public void initNativePsc() {
		final short srcFrameLength = 1024;
		MavenRecorderPSC.Init(sampleRate, (short) channels, srcFrameLength);

		RecorderSettings.setPscSpeed(RecorderSettings.getPscSpeed(), true);
	}

	/**
	 * Releases the track and builds a new one, with writtenBytes reset so the next writes refill
	 * the buffer before playing. Without a track it marks an error; returns whether status is
	 * still ready.
	 */
	public boolean pausePlayback() {
		if (null != audioTrack) {
			writtenBytes = 0;
			audioTrack.pause();
			audioTrack.release();
			audioTrack = null;
			if (null == audioTrack) {
				createTrack();
			}
			paused = true;
			RecorderLog.info("SettingPause() Success");
		} else {
			if (status == stateReady) {
				status = stateError;
			}
		}
		return status == stateReady;
	}

	/**
	 * No new track is made, so later writeSamples calls log one failure and break out.
	 */
	public boolean stopPlayback() {
		if (null != audioTrack) {
			audioTrack.release();
			audioTrack = null;
		} else {
			if (status == stateReady) {
				status = stateError;
			}
		}
		return status == stateReady;
	}
}
