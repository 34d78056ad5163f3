/*
 * Settings screen for the recorder: it loads the preference layout, fills summaries from stored
 * values, and forwards changes to the recorder service through the static recorderService handle.
 * onResume takes the handle once the main activity reports the service bound, then
 * syncServiceSettings pulls the format and sample-rate indexes into the summaries. The save-path
 * preference opens FolderSelectFragment for a result, and the returned path updates the summary
 * and is broadcast. A banner ad is added unless the paid-version check is true.
 */
package maven.recorder.settings;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import maven.recorder.ads.AdBuilder;
import maven.recorder.paid.R;
import maven.recorder.paid.RecorderMainActivity;
import maven.recorder.service.IMavenService;

public class SettingPreferenceActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	/**
	 * Makes onResume pick up and sync the service at most once per activity instance.
	 */
	boolean serviceReady;
	static IMavenService recorderService;
	private AdView adView;

	private Preference buyPaidPref, putPointPref, savePathPref,
			callOptionPref, formatPref,
			samplingPref, whatSoundPref, suffixPref;
	private SeekBarPreference autoVolumePref;

	private SharedPreferences prefs;
	private Resources resources;
	private String saveNotice;
	private boolean adHidden;

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver serviceStartReceiver = new ServiceReadyReceiver(
			this);

	// 서비스의 인자들을 Sync 하기 위해 사용하는 메소드.
	final void syncServiceSettings() {
		int callOption, formatIndex, sampleRateIndex, threshold;

		// Does nothing until recorderService is set. Each index read from the service selects an
		// entry of the matching string array, so it must lie within that array's range; only the
		// format and sampling summaries are updated.
		if (recorderService != null) {
			try {
				callOption = recorderService.getCallRecordControlType();
				recorderService.getTypeIndex();
				formatIndex = recorderService.getFormatIndex(); // 포맷
				sampleRateIndex = recorderService.getSampleRateIndex(); // 샘플링 갯수
				threshold = recorderService.getLevels()[0];

				String callOptionName = resources
						.getStringArray(R.array.rec_call_option)[callOption];
				String formatName = resources.getStringArray(R.array.rec_format)[formatIndex];
				String samplingName = resources
						.getStringArray(R.array.rec_sampling)[sampleRateIndex];

				// UI update
				formatPref.setSummary(formatName);
				samplingPref.setSummary(samplingName);

			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private void showSavePath(String dirName) {
		// Parsed as HTML so the notice and the path sit on separate lines via the br tag.
		Spanned formattedNotice = Html.fromHtml("<font>" + saveNotice + "<br/>"
				+ dirName + "</font>");
		savePathPref.setSummary(formattedNotice);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is handled, so a cancelled picker changes nothing; the picker returns its
		// path under "confirmPath".
		switch (resultCode) {
		case RESULT_OK:
			try {
				// recorderService is assigned only once the main activity reports the service
				// bound; before that only the broadcast below tells the service.
				if (recorderService != null)
					recorderService.initFileName(null);

				Bundle b = data.getExtras();

				String dirName = b.getString("confirmPath");

				showSavePath(dirName);

				Intent updateIntent = new Intent(
						"maven.recorder.setting_SAVE_PATH_CHANGE");
				updateIntent.putExtra("save_path", dirName);

				sendBroadcast(updateIntent);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setTitle("Maven Recorder");

		addPreferencesFromResource(R.xml.setting_preference);
		setContentView(R.layout.setting_default_layout);

		FrameLayout layout = (FrameLayout) this.findViewById(R.id.ll_adContainer);
		// True for the paid version, in which case the ad container is hidden instead of filled.
		adHidden = AdBuilder.isPaidVersion(this);

		// listen for the service start
		registerReceiver(serviceStartReceiver, new IntentFilter(
				"maven.recorder.main.SERVICE_STARTED"));

		if (!adHidden) {
			adView = AdBuilder.createBannerAd(this, (ImageView)layout.findViewById(R.id.iv_adDefaultImage));
			layout.addView(adView);
		} else { // if user bought paid version
			layout.setVisibility(View.GONE);
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		resources = getResources();
		saveNotice = getString(R.string.settings_notify_save);

		buyPaidPref = findPreference("buy_paid");
		putPointPref = findPreference("put_point");
		savePathPref = findPreference("save_path");
		callOptionPref = findPreference("rec_call_option");
		whatSoundPref = findPreference("rec_what_sound");
		formatPref = findPreference("rec_format");
		samplingPref = findPreference("rec_sampling");
		suffixPref = findPreference("file_suffix");
		autoVolumePref = (SeekBarPreference) findPreference("auto_volume");
		// 14 matches the progress SeekBarPreference falls back to, shown as -6dB.
		autoVolumePref.setDefaultValue(14);


		// read user's settings for updating summaries
		String rootPath = Environment.getExternalStorageDirectory().toString();
		String defaultSavePath = rootPath + "/" + "MavenRecorder";
		String savePath = prefs.getString("save_path", defaultSavePath);
		String fileSuffix = prefs.getString("file_suffix", "Maven");
		// List preferences store their chosen index as a string, parsed here to pick the summary
		// label from the matching array.
		String	strValue = prefs.getString("rec_call_option", "0");
		String callOption = resources.getStringArray(R.array.rec_call_option)[Integer.parseInt(strValue)];
		
		strValue = prefs.getString("rec_what_sound", "0");
		String whatSound = resources.getStringArray(R.array.rec_what_sound)[Integer.parseInt(strValue)];
		
		strValue = prefs.getString("rec_format", "0");
		String format = resources.getStringArray(R.array.rec_format)[Integer
				.parseInt(strValue)];
		strValue = prefs.getString("rec_sampling", "0");
		String sampling = resources.getStringArray(R.array.rec_sampling)[Integer
				.parseInt(strValue)];

		// show save path relative settings dynamically
		showSavePath(savePath);
		suffixPref.setSummary(fileSuffix);
		formatPref.setSummary(format);
		samplingPref.setSummary(sampling);

		buyPaidPref.setOnPreferenceClickListener(this);
		putPointPref.setOnPreferenceClickListener(this);
		savePathPref.setOnPreferenceClickListener(this);
		callOptionPref.setOnPreferenceChangeListener(this);
		whatSoundPref.setOnPreferenceChangeListener(this);
		formatPref.setOnPreferenceChangeListener(this);
		samplingPref.setOnPreferenceChangeListener(this);
		autoVolumePref.setOnPreferenceChangeListener(this);
		suffixPref.setOnPreferenceChangeListener(this);

		boolean isPaid = AdBuilder.isPaidVersion(this);

		// These replace the click listeners set on buyPaidPref and putPointPref just above, so of
		// the three only savePathPref reaches onPreferenceClick.
		buyPaidPref.setOnPreferenceClickListener(new MarketLinkClickListener(this, true));
		putPointPref.setOnPreferenceClickListener(new MarketLinkClickListener(this, isPaid));
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		
		unregisterReceiver(serviceStartReceiver);

		super.onDestroy();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey(); // Unique key :)
		int value;

		// Summaries are updated and the service told only while recorderService is set. Returning
		// true still lets the new value be stored either way.
		try {
			if (recorderService != null) {
				if ("rec_call_option".equals(key)) {
					// Each list preference's new value is a string index into its label array and
					// goes to the matching service setter.
					value = Integer.parseInt((String) newValue);
					callOptionPref.setSummary(resources
							.getStringArray(R.array.rec_call_option)[value]);
					recorderService.setCallRecordControlTypeIndex(value);
				} else if ("rec_what_sound".equals(key)) {
					value = Integer.parseInt((String) newValue);
					whatSoundPref.setSummary(resources
							.getStringArray(R.array.rec_what_sound)[value]);
					recorderService.setTypeIndex(value);
				} else if ("rec_format".equals(key)) {
					value = Integer.parseInt((String) newValue);
					formatPref.setSummary(resources
							.getStringArray(R.array.rec_format)[value]);
					recorderService.setFormatIndex(value);
				} else if ("rec_sampling".equals(key)) {
					value = Integer.parseInt((String) newValue);
					samplingPref.setSummary(resources
							.getStringArray(R.array.rec_sampling)[value]);
					recorderService.setSampleRateIndex(value);
				} else if ("save_path".equals(key)) {
					savePathPref.setSummary((String) newValue);
				} else if ("file_suffix".equals(key)) {
					suffixPref.setSummary((String) newValue);
					// A new suffix also resets the service's file name with it.
					recorderService.initFileName((String) newValue);
				}

			}
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		return true; // refresh all UIs elements.
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference.getKey().equals("save_path")) {
			// Request code 0; onActivityResult checks only the result code.
			startActivityForResult(new Intent(
					SettingPreferenceActivity.this, FolderSelectFragment.class),
					0);
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Copies the handle from the main activity's static fields once the service is bound, then
		// syncs the summaries.
		if (RecorderMainActivity.serviceBound && !serviceReady) {
			recorderService = RecorderMainActivity.service;
			syncServiceSettings();
			serviceReady = true;
		}
	}

}
