/*
 * Saves two integer PAMS parameters, chosen by index 0 or 1, and sends the pair to the native
 * layer whenever one changes.
 */
package maven.recorder.settings;

import android.content.SharedPreferences;

import maven.recorder.ads.AppInfo;
import maven.recorder.util.RecorderLog;
import maven.recorder.jnis.MavenRecorderNS;

public class PamsSettings {
	private PrefsStore store = null;
	
	public static final String thresholdKey = "Threshold" + AppInfo.versionName;
	
	private String levelKey = "Level" + AppInfo.versionName;
	
	public PamsSettings(SharedPreferences prefs) {
		store = new PrefsStore(prefs);
	}
	
	/**
	 * Index 0 reads the threshold with a default of -6, and index 1 reads the level with a default
	 * of 0; any other index is logged and yields Integer.MIN_VALUE.
	 */
	public int getStep(int index) {
		int value = Integer.MIN_VALUE;
		
		switch(index) {
		case 0:
			value = store.getInt(thresholdKey, -6);
			break;
		case 1:
			value = store.getInt(levelKey, 0);
			break;
		default:
			RecorderLog.info("DataPAMS getStep invalidate called index " + index);
			break;			
		}
		
		return value;
	}
	
	/**
	 * Each call sends both values to native SetPAMS: the new one for the chosen index and the
	 * other read from storage. With dirty false nothing is saved, so setStep(1, 3, false) with no
	 * stored threshold calls SetPAMS(-6, 3) and leaves the level key unchanged.
	 */
	public int setStep(int index, int step, boolean dirty) {
		int newValue = Integer.MIN_VALUE;
		int temp = 0;
		
		switch(index) {
		case 0:
			if(dirty)
				store.setInt(thresholdKey, step);
			temp = store.getInt(levelKey, 0);
			newValue = MavenRecorderNS.SetPAMS(step, temp);
			break;
		case 1:
			temp = store.getInt(thresholdKey, -6);
			if(dirty)
				store.setInt(levelKey, step);
			newValue = MavenRecorderNS.SetPAMS(temp, step);
			break;
		}
		
		return newValue;
	}
}
