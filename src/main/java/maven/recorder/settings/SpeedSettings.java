/*
 * Stores the playback speed and forwards it to the native speed changer.
 */
package maven.recorder.settings;

import android.content.SharedPreferences;

import maven.recorder.ads.AppInfo;
import maven.recorder.jnis.MavenRecorderPSC;

public class SpeedSettings {
	private PrefsStore store = null;
	
	private String speedKey = "Speed" + AppInfo.versionName;
	
	public SpeedSettings(SharedPreferences prefs) {
		store = new PrefsStore(prefs);
	}

	/**
	 * The stored value is the raw speed, with a default of 100, but native SetSpeed receives it
	 * minus 100: 120 becomes 20 and 100 becomes 0. The value SetSpeed returns also sets the frame
	 * size and is passed back to the caller.
	 */
	public int setSpeed(short newValue, boolean dirty) {
		short tempSpeed = newValue;
		if(dirty)
			store.setInt(speedKey, tempSpeed);
		tempSpeed = MavenRecorderPSC.SetSpeed((short)(tempSpeed - 100));
		MavenRecorderPSC.setFrameSize(tempSpeed);
		return tempSpeed;
	}
	
	public short getSpeed() {
		return (short) store.getInt(speedKey, 100);
	}
}
