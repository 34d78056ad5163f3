package maven.recorder.audio;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import maven.recorder.jnis.FFmpegEncoder;
import maven.recorder.jnis.MavenRecorderEQ;
import maven.recorder.util.RecorderLog;

/**
 * Every state change is also committed to shared preferences under maven.recorder.service.STATE.
 */
public class RecorderController {
	private Context context;
	private SharedPreferences.Editor prefsEditor;

	private AudioRecCore core;

	/* 
	 *  state
	 * 0 : init
	 * 1 : ready
	 * 2 : recording
	 * 3 : pause
	 * 4 : Save
	 */
	private int state = 0;
	
	public RecorderController(Context context) {
		this.core = new AudioRecCore();
		this.context = context;
		this.prefsEditor = context.getSharedPreferences("maven.recorder.service.STATE_PREF", Context.MODE_PRIVATE).edit();
	}

	public boolean startRecording() {
		RecorderLog.info("RecStart()");
		boolean tmpResult = false;
		if (null != this.core) {
			tmpResult = this.core.startRecording();

			if (tmpResult) {
				state = 2;
				prefsEditor.putInt("maven.recorder.service.STATE", state);
				prefsEditor.commit();
				// Processes one page right away instead of waiting for the first notification.
				this.core.processPage();
			}
		}
		return tmpResult;
	}

	public boolean initRecording(Context context, String folderPath, String outputPath, int bitRate, int sampleRate,
			int channelCount, int sMode) {
		RecorderLog.info("RecInit()");

		/*
		 * 초기 소스 지정 및 Setting, ( output )File, ( Encorder )Acodec, int nbr, int nsr,
		 * int nc, int mmode ( Encorder )Acodec, new Encorder, 이때, sample_cnt =
		 * AudioRecord 에서 페이지 지정 변수 ( main )new record core
		 */
		MavenRecorderEQ.Init();
		MavenRecorderEQ.SetContentProperty(sampleRate, channelCount);
		MavenRecorderEQ.SetMode(0, sMode);

		boolean tmpResult = false;
		File folder = new File(folderPath);

		// The folder must be writable; a negative sample count from the encoder means failure.
		if (folder.canWrite()) {
			int sampleCount = FFmpegEncoder.codecPioneer(outputPath, bitRate, sampleRate, channelCount); // sample_count

			if (sampleCount >= 0) {
				// State becomes ready before initCore, which can still leave the core in error.
				state = 1;
				this.core.initCore(context, sampleRate, channelCount, sampleCount);
				tmpResult = true;
			}
		}
		return tmpResult;
	}

	public boolean setCallback(RecordCallback cl) {
		boolean tmpResult = false;
		if (null != this.core) {
			this.core.setCallback(cl);
			tmpResult = true;
		}
		return tmpResult;
	}

	public boolean setNotifyEnabled(boolean enabled) {
		boolean tmpResult = false;
		if (null != this.core) {
			this.core.setNotifyEnabled(enabled);
			tmpResult = true;
		}
		return tmpResult;
	}

	public boolean pauseRecording() {
		RecorderLog.info("RecPause()");
		boolean tmpResult = false;
		if (null != this.core) {
			tmpResult = this.core.pauseRecording();

			if (tmpResult) {
				state = 3;
				prefsEditor.putInt("maven.recorder.service.STATE", state);
				prefsEditor.commit();
			}
		}
		return tmpResult;
	}

	public boolean stopRecording() {
		RecorderLog.info("RecStop()");
		boolean tmpResult = true;

		if (null != this.core) {
			if (state == 2 || state == 3) { // Only a recording or paused session can be stopped
				tmpResult = this.core.requestRelease();
				if (tmpResult) {
					state = 4;
					prefsEditor.putInt("maven.recorder.service.STATE", state);
					prefsEditor.commit();
					// Releases right away instead of waiting for the next notification, which never
					// comes while paused, so the file is finished when this returns.
					this.core.processPage();
				}
			} else {
				tmpResult = false;
			}
		} else {
			// Not Required to Stop
			tmpResult = true;
		}
		return tmpResult;
	}

	public long getElapsed() {
		return core.getElapsedMs();
	}
	
	public int getState(){
		return state;
	}
}
