/*
 * Drives file playback by chaining an AudioDecoder, an AudioPlayCore and a PlaybackThread.
 * playInit must succeed first; until then most controls return false without effect. setListener
 * needs the thread that playInit creates. The repeat and idle-speed setters write
 * RecorderSettings, where those values live.
 */
package maven.recorder.audio;

import maven.recorder.settings.RecorderSettings;
import maven.recorder.util.RecorderLog;

public class AudioPlayTube {
	private boolean initialized = false;

	private PlaybackThread trackIsland;
	private AudioDecoder decoder;
	private AudioPlayCore playCore;

	public AudioPlayTube() {
		this.trackIsland = null;
		this.decoder = null;
		this.playCore = null;
	}

	/**
	 * trackIsland is null until playInit gets past the decoder and core, so call this only after
	 * that.
	 */
	public void setListener(PlaybackListener listener) {
		trackIsland.setListener(listener);
	}

	public void setRepeat(boolean repeat) {
		RecorderSettings.setBasicCycle(repeat);
	}

	public boolean playStart() {
		RecorderLog.info("PlayStart()");
		boolean tmpResult = true;
		if (initialized) {
			trackIsland.play();
		} else {
			RecorderLog.error("AudioPlayTube::PlayStart() init fail.");
			tmpResult = false;
		}
		return tmpResult;
	}

	/**
	 * Returns true only when the thread in state 1 took the request; false still means the speed
	 * was stored.
	 */
	public boolean setSpeed(int speed, boolean dirty) {
		boolean tmpResult = true;
		if (null != trackIsland && trackIsland.currentState() == 1) {
			trackIsland.requestSpeed(speed, dirty);
		} else {
			// Nothing playing: the speed is kept at once, for the next file, a resume and a render.
			RecorderSettings.setPscSpeed(speed, dirty);
			tmpResult = false;
		}
		return tmpResult;
	}

	public boolean seekTo(long sPos) {
		boolean tmpResult = true;
		if (initialized) {
			trackIsland.seekTo(sPos);
		} else {
			tmpResult = false;
		}
		return tmpResult;
	}

	public boolean playInit(String url) {
		RecorderLog.info("PlayInit()");

		// Each call replaces the decoder and, as far as it gets, the core and thread; any failure
		// leaves initialized false.
		decoder = new AudioDecoder(url);

		if (decoder.isOpen()) {
			// AudioPlayCore divides its 2048-sample page by this and scales the track buffer by
			// it.
			int frameMultiplier = 2;

			playCore = new AudioPlayCore(decoder.getFrequency(), decoder.getChannels(), frameMultiplier);

			if (playCore.isReady()) {
				trackIsland = new PlaybackThread(decoder, playCore);

				if (trackIsland.isReady()) {
					RecorderLog.info("AudioPlayTube init success.");
					initialized = true;
					return true;
				} else {
					RecorderLog.error("AudioPlayTube::mAudioTrackIsland init fail.");
				}
			} else {
				RecorderLog.error("AudioPlayTube::mAudioPlayCore init fail.");
			}
		} else {
			RecorderLog.error("AudioPlayTube::mDecoderTube init fail.");
		}
		initialized = false;
		return false;
	}

	/*
	 * The keepInstance flags are not used.
	 */
	public boolean playStop(boolean... keepInstance) {
		boolean tmpResult = true;
		RecorderLog.info("PlayStop()");
		if (initialized) {
			// Stops first, then re-creates the native state and reapplies the settings on top of
			// it.
			trackIsland.stopPlaying();
			playCore.initNativeNs();
			// Vmsns mode and its four steps are written back here because initNativeNs restores
			// only Pams steps 0 and 1.
			RecorderSettings.setVmsnsMode(RecorderSettings.getVmsnsMode());
			RecorderSettings.setVmsnsStep(RecorderSettings.getVmsnsStep(0), RecorderSettings.getVmsnsStep(1),
					RecorderSettings.getVmsnsStep(2), RecorderSettings.getVmsnsStep(3));
			playCore.initNativePsc();
		} else {
			RecorderLog.error("AudioPlayTube::PlayStop() init fail.");
			tmpResult = false;
		}
		return tmpResult;
	}

	public boolean playPause() {
		boolean tmpResult = true;
		RecorderLog.info("PlayPause()");
		if (initialized) {
			trackIsland.pause();
		} else {
			RecorderLog.error("AudioPlayTube::PlayPause() init fail.");
			tmpResult = false;
		}
		return tmpResult;
	}

	public boolean playRelease() {
		boolean tmpResult = true;
		RecorderLog.error("AudioPlayTube::PlayRelease() 수행함.");
		if (initialized) {
			// initialized stays true after shutdown, so later controls still reach the same
			// thread.
			trackIsland.shutdown();
		} else {
			RecorderLog.error("AudioPlayTube::PlayRelease() init fail.");
			tmpResult = false;
		}
		return tmpResult;
	}

	public boolean seekForward() {
		boolean tmpResult = true;
		if (initialized) {
			trackIsland.seekForward();
		} else {
			tmpResult = false;
		}
		return tmpResult;
	}

	public boolean seekBackward() {
		boolean tmpResult = true;
		if (initialized) {
			trackIsland.seekBackward();
		} else {
			tmpResult = false;
		}
		return tmpResult;
	}

	public boolean isRepeat() {
		// Reads the same shared setting that setRepeat writes.
		return RecorderSettings.getBasicCycle();
	}

	/**
	 * 0 until playInit has created a thread.
	 */
	public int getState() {
		return this.trackIsland != null ? this.trackIsland.currentState() : 0;
	}
}
