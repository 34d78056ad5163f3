/*
 * Logs info and error messages under one tag while enabled, a private flag never changed here.
 */
package maven.recorder.util;

import android.util.Log;

public class RecorderLog {
	private static boolean enabled = true;

	public static void info(String message){
		if(enabled) Log.i("MavenRecorder", message);
	}

	public static void error(String message){
		if(enabled) Log.e("MavenRecorder", message);
	}
}
