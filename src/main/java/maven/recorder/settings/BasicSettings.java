/*
 * Stores the player's loop flag and sort choice in one preferences file. Keys include the app
 * version name, so each version keeps its own values. Unset values read as false for looping and 1
 * for sorting.
 */
package maven.recorder.settings;

import android.content.SharedPreferences;

import maven.recorder.ads.AppInfo;

public class BasicSettings {
	
	private PrefsStore store = null;
	
	private String cycleKey = "BasicCycle" + AppInfo.versionName;
	
	private String sortKey = "BasicSort" + AppInfo.versionName;
	
	public BasicSettings(SharedPreferences prefs) {
		store = new PrefsStore(prefs);
	}
	
	//功能：设置排序方式
	public void setSort(int sort){
		store.setInt(sortKey, sort);
	}
	
	//功能：设置循环模式
	public void setCycle(boolean cycle){
		store.setBoolean(cycleKey, cycle);
	}
	
	//功能：获取状态
	public boolean getCycle() {
		return store.getBoolean(cycleKey, false);
	}
	
	//功能：获取排序方式
	public int getSort(){
		return store.getInt(sortKey, 1);
	}
}
