/*
 * Exercises the list tab through real view clicks, dialogs and menus, with every step checked
 * against files on disk, media-store rows and the SoundDao table. start runs first in each test:
 * it boots the app, records through the service binder, writes and scans further files, waits for
 * the recording's store row and opens the list. The helpers lay out the ListView before reading
 * any row, and they idle or wait after each action so that background work and list requeries land
 * before the asserts. release runs after every test and frees the service's player.
 */
package maven.recorder.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import maven.recorder.Host;
import maven.recorder.db.RecordInfo;
import maven.recorder.db.SoundDao;
import maven.recorder.jnis.FFmpegEncoder;
import maven.recorder.paid.R;
import maven.recorder.paid.RecorderMainActivity;
import maven.recorder.service.IMavenService;
import maven.recorder.service.MavenService;
import maven.recorder.util.FormatUtil;

/**
 * The list tab's jobs, from the start through the tab as the activity hosts it, on recordings the
 * test makes: one through the service binder (it gets a database row), others written with the
 * app's encoder and indexed by the media store.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundListTest {
	/**
	 * start sets these, and openList sets list again each time it runs, so every helper needs
	 * start to have run first in the test.
	 */
	Host host;
	IMavenService svc;
	SoundListFragment list;

	/** Writes a tone file of about ms milliseconds (16 kHz mono) under the save folder. */
	static File write(String name, int ms) throws Exception {
		// The canonical form turns a name like ../X/d.WAV into a real path in the sibling folder;
		// otherwise the absolute path would still begin with the save folder's text.
		File file = new File(MavenService.savePath, name).getCanonicalFile();
		// This creates the parent folder for names that carry a subfolder or a sibling folder.
		file.getParentFile().mkdirs();
		boolean mp3 = name.endsWith(".MP3");
		// MP3 files get 128 kbit/s and others 256 kbit/s, both at 16000 Hz mono; the return value
		// serves as the number of samples per frame.
		int frame = FFmpegEncoder.codecPioneer(file.getAbsolutePath(), mp3 ? 128000 : 256000, 16000, 1);
		short[] buf = new short[frame];
		// At 16 kHz one millisecond is 16 samples, so 3000 ms is 48000 samples; because only whole
		// frames are written, the file rounds up to the next frame.
		for (int n = 0; n < 16 * ms; n += frame) {
			// The phase uses n + i so the sine carries on across frame borders, and the amplitude
			// of 8000 stays well inside the short range.
			for (int i = 0; i < frame; i++)
				buf[i] = (short) (8000 * Math.sin((n + i) * 0.17));
			FFmpegEncoder.audioFrameWriteToFile(buf);
		}
		// The file is closed here, and only after this call can it be scanned.
		FFmpegEncoder.codecReleaser();
		return file;
	}

	/** Starts the app, records one file through the binder, writes the others, opens the list. */
	File start(String... names) throws Exception {
		host = Host.start();
		svc = RecorderMainActivity.service;
		// The recording is fed 20 microphone periods by the host between start and stop; its path
		// is read only after the stop.
		svc.startRecording(true);
		host.micPeriods(20);
		svc.stopRecording();
		String recorded = new File(svc.getFilePath()).getAbsolutePath();
		for (String name : names) { // the host's scanner indexes what the app does not scan itself
			// Names starting with "a" get 3000 ms and the rest 1500 ms, which the duration sort
			// and the 00:03 check rely on; .txt names get a single byte and skip the encoder.
			File file = name.endsWith(".txt") ? new File(MavenService.savePath, name) : write(name, name.startsWith("a") ? 3000 : 1500);
			if (name.endsWith(".txt"))
				java.nio.file.Files.write(file.toPath(), new byte[] { 1 });
			// Every name is scanned, including the .txt file and the files outside the save
			// folder, so keeping them off the list is up to the app and not the store.
			MediaStore.scanFile(host.app.getContentResolver(), file);
		}
		// This polls up to 100 times at 50 ms, about 5 s, until the recorded path has a store row,
		// because that row is not added by the scans above.
		for (int i = 0; i < 100 && rowCount(recorded) == 0; i++)
			host.waitFor(50);
		openList();
		return new File(recorded);
	}

	@After
	public void release() throws Exception {
		svc.releasePlayback(); // the player stops with the test's process, as a stopped one cancels the notification
	}

	/**
	 * This counts the store rows whose _data equals the path exactly, so the path must be absolute
	 * in the same form the store saved.
	 */
	int rowCount(String path) {
		try (android.database.Cursor c = host.app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				null, "_data = ?", new String[] { path }, null)) {
			return c.getCount();
		}
	}

	/**
	 * Clicking the tab puts a fragment under the tag "frag", and list is fetched again afterwards;
	 * after a tap opens the player, that tag holds another fragment.
	 */
	void openList() {
		host.activity.findViewById(R.id.tab_list).performClick();
		host.idle();
		list = (SoundListFragment) host.activity.getFragmentManager().findFragmentByTag("frag");
	}

	/**
	 * Child views exist only after a layout pass, so each call measures at 480 by 2000 px and lays
	 * out; getChildAt(pos) matches the adapter position only while every row fits on screen.
	 */
	View row(int pos) {
		list.listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.listView.layout(0, 0, 480, 2000);
		return list.listView.getChildAt(pos);
	}

	String text(int pos, int id) {
		return ((TextView) row(pos).findViewById(id)).getText().toString();
	}

	List<String> names() {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.listView.getCount(); i++)
			names.add(text(i, R.id.file_name_tv));
		return names;
	}

	void click(int id) {
		host.activity.findViewById(id).performClick();
		host.idle();
	}

	/**
	 * The row view is passed along with its position, and the id is left at 0.
	 */
	void tap(int pos) {
		list.listView.performItemClick(row(pos), pos, 0);
		host.idle();
	}

	/** Long-presses a row and picks an entry of its options dialog. */
	void option(int pos, int which) {
		// The long-press listener is called directly, and the entry is then picked by index: the
		// tests use 0 for rename, 1 for delete, 2 for share and 3 for file info.
		list.listView.getOnItemLongClickListener().onItemLongClick(list.listView, row(pos), pos, 0);
		host.idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
		host.idle();
	}

	/**
	 * This waits 300 ms instead of just idling, so the work the button starts, such as a delete or
	 * a rename, finishes before the checks.
	 */
	void confirm(int button) throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		host.waitFor(300);
	}

	/**
	 * This gives the resource id the row icon's drawable was built from, which play compares with
	 * the selected and plain icons.
	 */
	int icon(int pos) {
		return shadowOf(((ImageView) row(pos).findViewById(R.id.list_item_icon)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void list() throws Exception {
		// All five names are scanned into the store, and only the two top-level audio files and
		// the recording should be listed.
		File rec = start("b.WAV", "a.MP3", "sub/c.WAV", "n.txt", "../MavenRecorder2/d.WAV");
		// Not a subfolder's file, nor a sibling folder's, nor another file type.
		assertEquals(sorted(Arrays.asList("a.MP3", "b.WAV", rec.getName())), sorted(names()));
		// Rows are looked up by name because the default order follows dates, not names.
		int a = names().indexOf("a.MP3");
		File mp3 = new File(MavenService.savePath, "a.MP3");
		assertEquals(FormatUtil.formatByteCount(mp3.length()), text(a, R.id.file_size_tv));
		assertEquals("00:03", text(a, R.id.duration_tv));
		// The store keeps date_modified in whole seconds, so the expected time is cut to match:
		// for example 1234567 ms becomes 1234000.
		assertEquals(FormatUtil.formatDate(2, "", mp3.lastModified() / 1000 * 1000), text(a, R.id.last_modified_tv));
		int r = names().indexOf(rec.getName());
		assertEquals(FormatUtil.formatByteCount(rec.length()), text(r, R.id.file_size_tv));
		// The 20 microphone periods come out as one second in the row.
		assertEquals("00:01", text(r, R.id.duration_tv));
		// While rows exist, the delete button is enabled; the delete test checks that it turns off
		// once the list is empty.
		assertTrue(host.activity.findViewById(R.id.list_delete_bt).isEnabled());
		// a second list made while this one lives: each leaves with its own receiver
		SoundListFragment second = new SoundListFragment();
		// A second list fragment is added and both are removed in a single commit, and the test
		// passes if this raises nothing.
		host.activity.getFragmentManager().beginTransaction().add(second, "second").commitNow();
		host.activity.getFragmentManager().beginTransaction().remove(second).remove(list).commitNow();
	}

	static List<String> sorted(List<String> names) {
		List<String> copy = new ArrayList<>(names);
		java.util.Collections.sort(copy);
		return copy;
	}

	@Test
	public void sort() throws Exception {
		File rec = start("b.WAV", "a.MP3");
		// The popup is used only to get a Menu that the activity's options menu can be built into.
		PopupMenu popup = new PopupMenu(host.activity, list.listView);
		Menu menu = popup.getMenu();
		host.activity.onCreateOptionsMenu(menu);
		host.activity.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.menu_sort).isVisible());
		// Newest first by date is the default check when no sort has been chosen.
		assertTrue(menu.findItem(R.id.sort_day_desc).isChecked());
		assertFalse(menu.findItem(R.id.sort_duration_asc).isChecked());

		int[] ids = { R.id.sort_name_asc, R.id.sort_name_desc, R.id.sort_duration_asc, R.id.sort_duration_desc };
		// The rows are a.MP3 at 3000 ms, b.WAV at 1500 ms and the recording at about 1 s, which
		// gives the duration orders; in the name orders the recording comes after b.WAV.
		String[][] orders = { { "a.MP3", "b.WAV", rec.getName() }, { rec.getName(), "b.WAV", "a.MP3" },
				{ rec.getName(), "b.WAV", "a.MP3" }, { "a.MP3", "b.WAV", rec.getName() } };
		for (int i = 0; i < ids.length; i++) {
			shadowOf(host.activity).clickMenuItem(ids[i]);
			host.idle();
			assertEquals(Arrays.asList(orders[i]), names());
		}
		// This moves b.WAV a minute into the future and scans again, so its store date_modified
		// becomes the newest: first when sorting by date descending, and last of three when
		// ascending.
		new File(MavenService.savePath, "b.WAV").setLastModified(System.currentTimeMillis() + 60000);
		MediaStore.scanFile(host.app.getContentResolver(), new File(MavenService.savePath, "b.WAV"));
		shadowOf(host.activity).clickMenuItem(R.id.sort_day_desc);
		host.idle();
		assertEquals("b.WAV", names().get(0));
		shadowOf(host.activity).clickMenuItem(R.id.sort_day_asc);
		host.idle();
		assertEquals("b.WAV", names().get(2));

		// The choice is kept: a new list comes up in it, and the menu checks it.
		click(R.id.tab_rec);
		// On the record tab the sort menu is hidden.
		host.activity.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.menu_sort).isVisible());
		openList();
		assertEquals("b.WAV", names().get(2));
		host.activity.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.sort_day_asc).isChecked());
		assertFalse(menu.findItem(R.id.sort_day_desc).isChecked());
	}

	@Test
	public void play() throws Exception {
		start("b.WAV");
		int b = names().indexOf("b.WAV");
		String path = new File(MavenService.savePath, "b.WAV").getAbsolutePath();
		// A tap swaps the player fragment into the "frag" slot, makes the file the service's
		// selection and starts it.
		tap(b);
		assertTrue(host.activity.getFragmentManager().findFragmentByTag("frag") instanceof PlayControlFragment);
		assertEquals("b.WAV", ((TextView) host.activity.findViewById(R.id.songTitle_tv)).getText().toString());
		assertEquals(path, svc.getSelectedFilePath());
		assertEquals(1, svc.getPlayState());
		svc.stopPlayback();

		openList();
		// There are exactly two rows, so 1 - b is the other one; only the selected file shows the
		// select icon.
		assertEquals(R.drawable.list_ic_rec_select, icon(b));
		assertEquals(R.drawable.list_ic_rec, icon(1 - b));

		// While recording, a tap on another row is refused with a toast, and the list, the
		// selection and the fragment stay as they were.
		svc.startRecording(true);
		host.idle();
		tap(1 - b);
		assertEquals(host.activity.getString(R.string.toast_caution_play_sound), ShadowToast.getTextOfLatestToast());
		assertEquals(list, host.activity.getFragmentManager().findFragmentByTag("frag"));
		assertEquals(path, svc.getSelectedFilePath());
		svc.stopRecording();
	}

	@Test
	public void delete() throws Exception {
		File rec = start("b.WAV", "a.MP3");
		SoundDao dao = new SoundDao(host.app);
		// Of the recordings, only the one made through the binder has a SoundDao row.
		assertEquals(1, dao.listSounds().size());

		// Options dialog Delete, then Cancel: nothing goes, now or with the next delete.
		option(names().indexOf("a.MP3"), 1);
		confirm(DialogInterface.BUTTON_NEGATIVE);
		// Cancel in the confirm dialog leaves all three rows, and the next delete still removes
		// only what it picked.
		assertEquals(3, list.listView.getCount());
		click(R.id.list_delete_bt);
		tap(names().indexOf(rec.getName()));
		click(R.id.list_delete_confirm_bt);
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("a.MP3", "b.WAV"), sorted(names()));
		// The delete removes the file, its store row and its SoundDao row together.
		assertFalse(rec.exists());
		assertEquals(0, rowCount(rec.getAbsolutePath()));
		assertTrue(dao.listSounds().isEmpty());
		assertFalse(list.progressDialog.isShowing());
		assertTrue(new File(MavenService.savePath, "a.MP3").exists());
		// This button leaves selection mode before the single delete from the options dialog.
		click(R.id.list_go_list_main_bt);

		// Options dialog Delete, confirmed.
		option(names().indexOf("a.MP3"), 1);
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("b.WAV"), names());
		assertFalse(new File(MavenService.savePath, "a.MP3").exists());

		// The last one: the empty list leaves selection mode and disables share and delete.
		click(R.id.list_delete_bt);
		tap(0);
		// Unselect all empties the selection and select all fills it again with the one row left.
		click(R.id.list_unselect_all_bt);
		assertTrue(list.selectedItems.isEmpty());
		click(R.id.list_delete_all_select_bt);
		assertEquals(1, list.selectedItems.size());
		click(R.id.list_delete_confirm_bt);
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, list.listView.getCount());
		// An empty list ends selection mode and disables share and delete.
		assertFalse(list.selectionMode);
		assertFalse(host.activity.findViewById(R.id.list_share_bt).isEnabled());
		assertFalse(host.activity.findViewById(R.id.list_delete_bt).isEnabled());
		assertFalse(list.progressDialog.isShowing());
	}

	@Test
	public void deleteWhileAnotherPlays() throws Exception {
		// Deleting one file while another plays leaves the playback running.
		File rec = start("a.WAV");
		tap(names().indexOf("a.WAV"));
		openList();
		option(names().indexOf(rec.getName()), 1);
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("a.WAV"), names());
		assertFalse(rec.exists());
		assertTrue(new SoundDao(host.app).listSounds().isEmpty());
		assertEquals(1, svc.getPlayState());
	}

	@Test
	public void notificationNamesTheFileOpenedNext() throws Exception {
		File rec = start("a.WAV");
		tap(names().indexOf("a.WAV"));
		// With a.WAV paused, a tap on the recording moves the notification to that file; the
		// expected name has the extension in lower case.
		svc.pausePlayback();
		openList();
		tap(names().indexOf(rec.getName()));
		// 8193 is the id under which the service posts its notification.
		Notification n = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8193);
		View view = n.contentView.apply(host.app, new FrameLayout(host.app));
		assertEquals(rec.getName().replace(".WAV", ".wav"), ((TextView) view.findViewById(R.id.tv_notifi_file_name)).getText().toString());
	}

	@Test
	public void share() throws Exception {
		File rec = start("b.WAV", "a.MP3");
		click(R.id.list_share_bt);
		tap(names().indexOf(rec.getName()));
		tap(names().indexOf("a.MP3"));
		click(R.id.list_share_confirm_bt);
		// The started intent wraps the send intent in EXTRA_INTENT, carrying one stream URI for
		// each selected file.
		Intent send = shadowOf(host.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals(Arrays.asList(Uri.fromFile(rec), Uri.fromFile(new File(MavenService.savePath, "a.MP3"))),
				send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
		click(R.id.list_share_cancle_bt);

		// Share from the options dialog sends the single file, and the null check below shows that
		// only one activity was started.
		option(names().indexOf("b.WAV"), 2);
		send = shadowOf(host.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Arrays.asList(Uri.fromFile(new File(MavenService.savePath, "b.WAV"))),
				send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
		assertNull(shadowOf(host.activity).getNextStartedActivity());
	}

	/** Picks Rename in a row's options, types the name and confirms. */
	void rename(int pos, String name) throws Exception {
		option(pos, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.waitFor(300);
	}

	@Test
	public void rename() throws Exception {
		File rec = start("b.WAV");
		int r = names().indexOf(rec.getName());
		option(r, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The rename field is prefilled with the name minus its extension.
		assertEquals(rec.getName().replace(".WAV", ""), ((EditText) shadowOf(dialog).getView()).getText().toString());
		dialog.dismiss();
		rename(r, "");
		// A name that clashes with b.WAV is refused with a toast; neither this, the empty name nor
		// x(1) moves the file.
		rename(r, "b");
		assertEquals(host.activity.getString(R.string.Rename_exist_same_name), ShadowToast.getTextOfLatestToast());
		rename(r, "x(1)");
		assertTrue(rec.exists());
		assertEquals(sorted(Arrays.asList("b.WAV", rec.getName())), sorted(names()));

		// The recording plays during the rename, and the checks below show playback stopped, the
		// file moved, and the SoundDao title and path updated.
		assertTrue(svc.openFile(rec.getPath()) && svc.startPlayback());
		rename(r, "talk");
		assertFalse(svc.getPlayState() == 1); // the playing file was released first
		File renamed = new File(MavenService.savePath, "talk.WAV");
		assertFalse(rec.exists());
		assertTrue(renamed.exists());
		assertEquals(Arrays.asList("b.WAV", "talk.WAV"), sorted(names()));
		RecordInfo row = (RecordInfo) new SoundDao(host.app).listSounds().get(0);
		assertEquals("talk", row.getTitle());
		assertEquals(renamed.getAbsolutePath(), row.getPath());
		assertFalse(list.progressDialog.isShowing());

		// recreated (rotation): the main screen opens on the record tab and the list's dialogs close
		option(r, 0);
		// The options dialog is opened again on top of the rename dialog, so both are open when
		// the activity is recreated.
		list.listView.getOnItemLongClickListener().onItemLongClick(list.listView, row(r), r, 0);
		host.activityController.recreate();
		host.idle();
		assertNull(host.activityController.get().getFragmentManager().findFragmentByTag("aaa"));
		assertNull(host.activityController.get().getFragmentManager().findFragmentByTag("List_RenameFilePopup.start"));
	}

	@Test
	public void fileInfo() throws Exception {
		start("a.MP3");
		File mp3 = new File(MavenService.savePath, "a.MP3");
		// File info starts the info activity with the path and the store's duration in ms; that
		// activity shows 3096 ms as 3 s.
		option(names().indexOf("a.MP3"), 3);
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(List_ContentInfoPopup.class.getName(), intent.getComponent().getClassName());
		assertEquals(mp3.getAbsolutePath(), intent.getStringExtra("filePath"));
		assertEquals(3096, intent.getLongExtra("duration", 0));
		List_ContentInfoPopup info = Robolectric.buildActivity(List_ContentInfoPopup.class, intent).setup().get();
		assertEquals("a", ((TextView) info.findViewById(R.id.tvFileName)).getText().toString());
		assertEquals("3 s / " + FormatUtil.formatByteCount(mp3.length()) + " / MP3",
				((TextView) info.findViewById(R.id.tvFileTimeSizeFormat)).getText().toString());
		assertEquals(mp3.getAbsolutePath(), ((TextView) info.findViewById(R.id.tvFilePath)).getText().toString());
	}

	@Test
	public void leaveSelection() throws Exception {
		start("b.WAV");
		// Tapping a row in selection mode selects it; the go-list button clears the selection and
		// brings back the default top bar.
		click(R.id.list_delete_bt);
		tap(0);
		click(R.id.list_go_list_main_bt);
		assertFalse(list.selectionMode);
		assertTrue(list.selectedItems.isEmpty());
		assertEquals(View.VISIBLE, host.activity.findViewById(R.id.list_default_top_menu_container).getVisibility());

		click(R.id.list_share_bt);
		// Back in share mode leaves the mode only and does not finish the activity.
		host.activity.onBackPressed();
		assertFalse(list.selectionMode);
		assertFalse(host.activity.isFinishing());
		assertEquals(View.GONE, host.activity.findViewById(R.id.list_share_mode_bottom_container).getVisibility());
	}
}
