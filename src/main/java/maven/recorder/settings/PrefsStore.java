/*
 * Thin wrapper over one SharedPreferences file that reads ints and booleans with caller defaults
 * and saves each write at once.
 */
package maven.recorder.settings;

import android.content.SharedPreferences;

public class PrefsStore {
	private SharedPreferences prefs = null;
	/**
	 * One editor is made in the constructor and reused for every write.
	 */
	private SharedPreferences.Editor editor = null;
	
	public PrefsStore(SharedPreferences prefs) {
		this.prefs = prefs;
		editor = prefs.edit();
	}

	//功能：存储int类型设置
	public void setInt(String key, int value) {
		editor.putInt(key, value);
		// commit writes synchronously on the calling thread, and its success result is dropped.
		editor.commit();
	}

	//功能：存储布尔类型设置
	public void setBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}

	//功能：获取int值
	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	//功能：获取bool值
	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}
}
