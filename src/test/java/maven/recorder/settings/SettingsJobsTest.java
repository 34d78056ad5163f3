/*
 * Follows the main menu, the settings screen, the save-folder picker and the info screen from a
 * started Host. Each step is checked through views, toasts, started intents and the service and
 * preference state it leaves. Settings are opened from the main menu with the main activity paused
 * and driven by clicking preference rows and picking dialog entries. They are then finished and
 * the main activity is resumed, so the record tab picks up the change. record() then makes a short
 * file to show that the change took effect. start() is shared with the service tests.
 */
package maven.recorder.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import maven.recorder.Host;
import maven.recorder.info.ActivityInfo;
import maven.recorder.paid.R;
import maven.recorder.paid.RecorderMainActivity;
import maven.recorder.service.IMavenService;
import maven.recorder.service.MavenService;
import maven.recorder.tab.PlayControlFragment;
import maven.recorder.tab.RecorderFragment;
import maven.recorder.tab.SoundListFragment;

/** Main menu, settings, save folder and info screen, each followed from Host.start(). */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	/**
	 * Host.start followed by 300 ms of waiting lets start-up work finish; BinderTest and
	 * RenderTest start from this helper too.
	 */
	public static Host start() throws Exception {
		Host host = Host.start();
		host.waitFor(300);
		return host;
	}

	/** Opens the settings from the main menu, with the main screen paused behind them. */
	static SettingPreferenceActivity openSettings(Host host) {
		// The menu click only records a started intent; the settings activity is then built from
		// that intent by hand.
		shadowOf(host.activity).clickMenuItem(R.id.menu_settings);
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(SettingPreferenceActivity.class.getName(), intent.getComponent().getClassName());
		// Pausing first lets a later activityController.resume() act like a return from settings.
		host.activityController.pause();
		SettingPreferenceActivity settings = Robolectric.buildActivity(SettingPreferenceActivity.class, intent).setup().get();
		host.idle();
		return settings;
	}

	/** Clicks a settings row, as a tap on the list does. */
	static void click(SettingPreferenceActivity settings, String key) {
		// Walks every adapter row and clicks the one whose preference key matches; if no key
		// matches, nothing is clicked.
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey()))
				list.performItemClick(null, i, i);
	}

	/** Picks entry i in the list dialog that a ListPreference opened. */
	static void pick(Host host, int i) {
		// The latest dialog is the list the preference just opened; after the pick it is dismissed
		// and the looper idled, so posted work runs before the caller checks summaries.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getListView().performItemClick(null, i, i);
		dialog.dismiss();
		host.idle();
	}

	static void record(Host host) throws Exception {
		host.activity.findViewById(R.id.rec_bt).performClick();
		host.idle();
		// The start page plus three periods, then 300 ms for the stop to finish writing the file.
		host.micPeriods(3);
		host.activity.findViewById(R.id.stop_bt).performClick();
		host.waitFor(300);
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void mainMenuTabsAndBack() throws Exception {
		Host host = start();
		RecorderMainActivity main = host.activity;

		// The info item starts the info activity; here only its class name is checked.
		shadowOf(main).clickMenuItem(R.id.menu_info);
		assertEquals(ActivityInfo.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// While recording, the settings item starts nothing and only shows a toast; once recording
		// stops, settings open normally.
		main.findViewById(R.id.rec_bt).performClick();
		host.idle();
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(main.getString(R.string.toast_caution_open_settings), ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.stop_bt).performClick();
		host.waitFor(300);
		openSettings(host).finish();
		host.activityController.resume();

		main.findViewById(R.id.ib_goToListTab).performClick();
		host.idle();
		SoundListFragment list = (SoundListFragment) main.getFragmentManager().findFragmentByTag("frag");
		// The delete button enters selection mode; back then leaves selection mode instead of
		// finishing the activity.
		main.findViewById(R.id.list_delete_bt).performClick();
		assertTrue(list.selectionMode);
		main.onBackPressed();
		assertFalse(list.selectionMode);
		assertFalse(main.isFinishing());
		main.findViewById(R.id.list_go_to_rectab_bt).performClick();
		host.idle();
		assertTrue(main.getFragmentManager().findFragmentByTag("frag") instanceof RecorderFragment);
		main.findViewById(R.id.tab_play).performClick();
		host.idle();
		assertTrue(main.getFragmentManager().findFragmentByTag("frag") instanceof PlayControlFragment);
		main.findViewById(R.id.tab_rec).performClick();
		host.idle();
		assertTrue(main.getFragmentManager().findFragmentByTag("frag") instanceof RecorderFragment);

		// The finish item finishes the activity and makes the service stop itself.
		shadowOf(main).clickMenuItem(R.id.menu_finish);
		host.idle();
		assertTrue(main.isFinishing());
		assertTrue(shadowOf(host.service).isStoppedBySelf());
	}

	@Test
	public void settingsShowTheirValuesAndReachTheServiceAndTheNextRecording() throws Exception {
		Host host = start();
		SettingPreferenceActivity settings = openSettings(host);
		// Default summaries before any change: WAV, 16000 and the Maven suffix; the save path
		// summary ends with the folder on its own line.
		assertEquals("WAV", settings.findPreference("rec_format").getSummary());
		assertEquals("16000", settings.findPreference("rec_sampling").getSummary());
		assertEquals("Maven", settings.findPreference("file_suffix").getSummary());
		assertTrue(settings.findPreference("save_path").getSummary().toString().endsWith("\n" + MavenService.savePath));

		// Each store row starts a viewer for a store page: the first for the paid package, the
		// second for this app's own package name.
		click(settings, "buy_paid");
		assertEquals("market://details?id=maven.recorder.paid", shadowOf(settings).getNextStartedActivity().getDataString());
		click(settings, "put_point");
		assertEquals("market://details?id=" + host.app.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());

		// Format entry 1 is MP3, sampling entry 1 is 22050, call option entry 1 is AutoStart and
		// sound type entry 2 is Music, as the summaries checked below show.
		click(settings, "rec_format");
		pick(host, 1);
		click(settings, "rec_sampling");
		pick(host, 1);
		click(settings, "rec_call_option");
		pick(host, 1);
		click(settings, "rec_what_sound");
		pick(host, 2);
		click(settings, "file_suffix");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(android.R.id.edit)).setText("Memo");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.idle();
		// Progress 10, applied when tracking stops, becomes -10 dB: shown as "-10dB" and stored as
		// step -10 at index 0.
		SeekBarPreference volume = (SeekBarPreference) settings.findPreference("auto_volume");
		((SeekBar) volume.getView(null, settings.getListView()).findViewById(R.id.seekBar1)).setProgress(10);
		volume.onStopTrackingTouch(null);

		assertEquals("MP3", settings.findPreference("rec_format").getSummary());
		assertEquals("22050", settings.findPreference("rec_sampling").getSummary());
		assertEquals("AutoStart", settings.findPreference("rec_call_option").getSummary());
		assertEquals("Music", settings.findPreference("rec_what_sound").getSummary());
		assertEquals("Memo", settings.findPreference("file_suffix").getSummary());
		assertEquals("-10dB", text(volume.getView(null, settings.getListView()), R.id.dbText));
		IMavenService service = RecorderMainActivity.service;
		// Call option and sound type reach the service at once; format and rate show only in the
		// next recording.
		assertEquals(1, service.getCallRecordControlType());
		assertEquals(2, service.getTypeIndex());
		assertEquals(-10, RecorderSettings.getPamsStep(0));

		settings.finish();
		host.activityController.resume();
		host.idle();
		// The next proposed name uses the new suffix, today's date and counter 1.
		String name = "Memo_" + new SimpleDateFormat("MMdd").format(new Date()) + "_1";
		assertEquals(name, text(host.activity, R.id.file_name_tv));
		record(host);
		assertEquals(MavenService.savePath + "/" + name + ".MP3", service.getFilePath());
		assertTrue(new File(service.getFilePath()).length() > 0);
		// The service keeps, as strings in its fields, the rate and quality it recorded with; they
		// are read by reflection.
		assertEquals("22050", Host.field(host.service, "currentSampleRate"));
		assertEquals("Music", Host.field(host.service, "currentQuality"));
	}

	static String names(ListView list) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.append(((FolderItem) list.getAdapter().getItem(i)).folderName).append(' ');
		return names.toString().trim();
	}

	/** Taps the row of the named subfolder. */
	static void enter(FolderSelectFragment picker, String name) {
		ListView list = picker.findViewById(R.id.folderSelectListView);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(((FolderItem) list.getAdapter().getItem(i)).folderName))
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	@Test
	public void saveFolderIsBrowsedCreatedAndConfirmedForServiceListAndRecordTab() throws Exception {
		Host host = start();
		String oldPath = MavenService.savePath;
		// A subfolder made before the picker opens is the picker's only entry.
		new File(oldPath, "Sub").mkdir();
		SettingPreferenceActivity settings = openSettings(host);
		click(settings, "save_path");
		// The picker is started for a result; its intent is reused to build every picker instance
		// in this test.
		Intent pickerIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
		FolderSelectFragment picker = Robolectric.buildActivity(FolderSelectFragment.class, pickerIntent).setup().get();
		ListView list = picker.findViewById(R.id.folderSelectListView);
		assertEquals(oldPath, text(picker, R.id.folderSelectFolderPath));
		assertEquals("Sub", names(list));

		enter(picker, "Sub");
		assertEquals(oldPath + "/Sub", text(picker, R.id.folderSelectFolderPath));
		assertEquals("", names(list));
		// The up-level menu item goes back from Sub to the save folder.
		shadowOf(picker).clickMenuItem(R.id.up_level);
		assertEquals(oldPath, text(picker, R.id.folderSelectFolderPath));

		// Each case creates a folder through the dialog and expects a toast: empty and "a:b" are
		// refused as wrong names, "Sub" already exists and "New" is created.
		String[][] cases = {{"", "folderselect_wrong_folder_name"}, {"a:b", "folderselect_wrong_folder_name"},
				{"Sub", "folderselect_folder_same_name"}, {"New", "folderselect_folder_create_success"}};
		for (String[] c : cases) {
			picker.findViewById(R.id.folderSelectCreateFolder).performClick();
			host.idle();
			// The dialog fragment is found by its tag so that its input field can be set.
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			((FolderCreateDialog) picker.getFragmentManager().findFragmentByTag("tag")).folderNameInput.setText(c[0]);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			host.idle();
			int message = picker.getResources().getIdentifier(c[1], "string", picker.getPackageName());
			assertEquals(c[0], picker.getString(message), ShadowToast.getTextOfLatestToast());
		}
		assertTrue(new File(oldPath, "New").isDirectory());
		assertFalse(new File(oldPath, "a:b").exists());
		// After the cases the list holds Sub and New.
		assertEquals(2, list.getAdapter().getCount());
		// recreated (rotation) with the dialog open: it works for the new picker
		ActivityController<FolderSelectFragment> again = Robolectric.buildActivity(FolderSelectFragment.class, pickerIntent).setup();
		// The create dialog is opened and the picker recreated; the restored dialog fragment,
		// taken from the new instance, still creates "Two".
		again.get().findViewById(R.id.folderSelectCreateFolder).performClick();
		FolderCreateDialog create = (FolderCreateDialog) again.recreate().get().getFragmentManager().findFragmentByTag("tag");
		create.folderNameInput.setText("Two");
		((AlertDialog) create.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.idle();
		assertTrue(new File(oldPath, "Two").isDirectory());

		picker.findViewById(R.id.folderSelectCancel).performClick();
		// Cancel gives RESULT_CANCELED, and delivering that result to settings leaves the save
		// path as it was.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
		shadowOf(settings).receiveResult(pickerIntent, Activity.RESULT_CANCELED, null);
		host.idle();
		assertEquals(oldPath, MavenService.savePath);

		picker = Robolectric.buildActivity(FolderSelectFragment.class, pickerIntent).setup().get();
		enter(picker, "Sub");
		String newPath = oldPath + "/Sub";
		picker.findViewById(R.id.folderSelectConfirm).performClick();
		assertTrue(picker.isFinishing());
		// With no bound service, the confirmed folder must still reach the preference, the summary
		// and MavenService.savePath.
		SettingPreferenceActivity.recorderService = null; // the service not bound yet
		shadowOf(settings).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		host.idle();
		assertEquals(newPath, PreferenceManager.getDefaultSharedPreferences(host.app).getString("save_path", null));
		assertTrue(settings.findPreference("save_path").getSummary().toString().endsWith("\n" + newPath));
		assertEquals(newPath, MavenService.savePath);

		settings.finish();
		host.activityController.resume();
		host.idle();
		record(host);
		String recorded = RecorderMainActivity.service.getFilePath();
		// The next recording lands in the chosen folder, and the list tab, given 500 ms to load,
		// shows only that one file.
		assertEquals(newPath, new File(recorded).getParent());
		host.activity.findViewById(R.id.tab_list).performClick();
		host.waitFor(500);
		ListView files = host.activity.findViewById(R.id.listView1);
		assertEquals(1, files.getAdapter().getCount());
	}

	@Test
	public void infoScreenShowsVersionTogglesLicencesAndStartsLinks() throws Exception {
		Host host = start();
		shadowOf(host.activity).clickMenuItem(R.id.menu_info);
		ActivityInfo info = Robolectric.buildActivity(ActivityInfo.class, shadowOf(host.activity).getNextStartedActivity()).setup().get();
		// The version row shows the version label followed by 1.0.
		assertEquals(info.getString(R.string.info_version) + "1.0", text(info, R.id.llVersionInfo));

		View details = info.findViewById(R.id.llLicenseDetails);
		View apache = info.findViewById(R.id.tvLicenseApache2);
		View lgpl = info.findViewById(R.id.tvLicenseLGPL);
		// The licence row toggles its details, and each licence entry toggles its own text, so two
		// clicks bring each back to GONE.
		info.findViewById(R.id.llLicenseInfo).performClick();
		assertEquals(View.VISIBLE, details.getVisibility());
		info.findViewById(R.id.llLicenseDetailApache2).performClick();
		info.findViewById(R.id.llLicenseDetailLGPL).performClick();
		assertEquals(View.VISIBLE, apache.getVisibility());
		assertEquals(View.VISIBLE, lgpl.getVisibility());
		info.findViewById(R.id.llLicenseDetailApache2).performClick();
		info.findViewById(R.id.llLicenseDetailLGPL).performClick();
		assertEquals(View.GONE, apache.getVisibility());
		assertEquals(View.GONE, lgpl.getVisibility());
		info.findViewById(R.id.llLicenseInfo).performClick();
		assertEquals(View.GONE, details.getVisibility());
		info.findViewById(R.id.llVersionInfo).performClick();
		assertEquals(View.VISIBLE, info.findViewById(R.id.tvVersion).getVisibility());

		// The homepage row starts a view intent for an https address.
		info.findViewById(R.id.llHomepage).performClick();
		Intent homepage = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, homepage.getAction());
		assertTrue(homepage.getDataString().startsWith("https://"));

		// An app that resolves image/jpeg sends is registered so the support mail row has a
		// target; the chooser wraps an intent aimed at that app's package.
		ResolveInfo mailApp = new ResolveInfo();
		mailApp.activityInfo = new android.content.pm.ActivityInfo();
		mailApp.activityInfo.packageName = "com.example.mail";
		mailApp.activityInfo.name = "com.example.mail.Compose";
		shadowOf(info.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), mailApp);
		info.findViewById(R.id.llSupportMail).performClick();
		Intent chooser = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.example.mail", mail.getPackage());
		assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}
