/*
 * Fills public static flags about the app once: a version string, whether the package name is the
 * base recorder rather than the paid one, whether it contains japan, and whether the device
 * language is Chinese. Readers need one AppInfo to have been constructed first.
 */
package maven.recorder.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfo {
	private static boolean initialized = false;

	public static boolean isRecorderApp = false;
	public static boolean isGlobal = true;
	public static boolean isChinese = false;

	public static int stateFlag = 0;
	public static String versionName = "new";

	private final boolean ready = true;

	public AppInfo(Context context) {
		if (!initialized) {
			try {
				PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				// Code then name with no separator: code 12 and name "1.3" give "121.3".
				versionName = String.valueOf(i.versionCode);
				versionName = versionName + i.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				versionName = "Cannot load Version!";
				isRecorderApp = false;
			}

			String packageName = context.getPackageName();

			// Runs after the catch, so a matching name still sets isRecorderApp true when the
			// version lookup failed.
			this.checkPackageVariant(packageName);
			this.checkJapanPackage(packageName);
			this.checkChineseLocale(context);

			initialized = true;
		}
	}

	private void checkChineseLocale(Context context) {
		if (context.getResources().getConfiguration().locale.getLanguage().equals("zh")) {
			isChinese = true;
		}
	}

	/**
	 * Paid is tested first because its name also contains the base name; a name matching neither
	 * keeps the earlier value.
	 */
	private void checkPackageVariant(String pName) {
		if (matchesPackage(pName, "maven.recorder.paid")) {
			isRecorderApp = false;
		} else if (matchesPackage(pName, "maven.recorder")) {
			isRecorderApp = true;
		}
	}

	private boolean matchesPackage(String pName, String pattern) {
		// The dots in pattern are regex wildcards, and the match may lie anywhere in the name.
		String regexp = ".*" + pattern + ".*";
		return pName.matches(regexp);
	}

	private void checkJapanPackage(String packageName) {
		if (matchesPackage(packageName, "japan")) {
			isGlobal = false;
		} else {
			isGlobal = true;
		}
	}
}
