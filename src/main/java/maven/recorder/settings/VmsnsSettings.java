/*
 * Keeps the noise-suppression mode and four tuning values in preferences and pushes each change to
 * the native engine right after saving it.
 */
package maven.recorder.settings;

import android.content.SharedPreferences;

import maven.recorder.ads.AppInfo;
import maven.recorder.util.RecorderLog;
import maven.recorder.jnis.MavenRecorderNS;

public class VmsnsSettings {
	private PrefsStore store = null;

	private String modeKey = "Mode" + AppInfo.versionName;

	private String gainKey = "Gain" + AppInfo.versionName;

	private String thresholdKey = "Threshold" + AppInfo.versionName;

	private String flatnessKey = "Flatness" + AppInfo.versionName;

	private String rt60Key = "RT60ms" + AppInfo.versionName;

	public VmsnsSettings(SharedPreferences pref) {
		store = new PrefsStore(pref);
	}

	public int getMode() {
		return store.getInt(modeKey, 0);
	}

	public void setMode(int mode) {
		store.setInt(modeKey, mode);
		MavenRecorderNS.SetMode(mode);
	}

	/**
	 * All four values are saved before the single native call, even when only one of them changed.
	 */
	public void setStep(int gain, int threshold, int flatness, int rt60ms) {
		store.setInt(gainKey, gain);
		store.setInt(thresholdKey, threshold);
		store.setInt(flatnessKey, flatness);
		store.setInt(rt60Key, rt60ms);
		MavenRecorderNS.applyNsSettings(gain, threshold, flatness, rt60ms);
	}

	/**
	 * Indices 0 to 3 map to gain, threshold, flatness and RT60, with defaults 0, 20, 4 and 304;
	 * any other index is logged and returns Integer.MIN_VALUE.
	 */
	public int getStep(int index) {
		int value = Integer.MIN_VALUE;

		switch (index) {
		case 0:
			value = store.getInt(gainKey, 0);
			break;
		case 1:
			value = store.getInt(thresholdKey, 20);
			break;
		case 2:
			value = store.getInt(flatnessKey, 4);
			break;
		case 3:
			value = store.getInt(rt60Key, 304);
			break;
		default:
			RecorderLog.info("DataVMSNS invalidate called index " + index);
			break;
		}

		return value;
	}
}
