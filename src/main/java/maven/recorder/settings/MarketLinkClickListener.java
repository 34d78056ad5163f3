/*
 * Opens the store listing when a preference is clicked. The package id (paid or free) is chosen
 * from the flag fixed at construction, and the view intent is launched through the given activity.
 */
package maven.recorder.settings;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

class MarketLinkClickListener implements Preference.OnPreferenceClickListener {
	final SettingPreferenceActivity activity;
	private final boolean isPaidVersion;
	MarketLinkClickListener(SettingPreferenceActivity activity, boolean isPaid)
	{
		this.activity = activity;
		isPaidVersion = isPaid;
	}
	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if(isPaidVersion) {
			intent.setData(Uri.parse("market://details?id=maven.recorder.paid"));
	    } else {
	    	intent.setData(Uri.parse("market://details?id=maven.recorder.free"));
	    }
		activity.startActivity(intent);
		// Returning false tells the preference framework the click was not consumed here.
		return false;
	}

}
