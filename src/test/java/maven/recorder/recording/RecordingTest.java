/*
 * Drives recording end to end under Robolectric. start() brings up the app through Host and keeps
 * the service's binder, so every test calls it first; until then host and svc are null. Each test
 * then presses the record tab buttons, the notification's or widget's RemoteViews, or calls the
 * binder directly, and feeds microphone periods with host.micPeriods. Results are read back from
 * the views, the notification manager shadow, the decoded file, the SoundDao rows and the media
 * store. Sample counts follow one rule: one page is read on each start or resume, plus one page
 * per period fed while recording.
 */
package maven.recorder.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import maven.recorder.Host;
import maven.recorder.db.RecordInfo;
import maven.recorder.db.SoundDao;
import maven.recorder.jnis.FFmpegDecoder;
import maven.recorder.paid.R;
import maven.recorder.paid.RecorderMainActivity;
import maven.recorder.service.IMavenService;
import maven.recorder.service.MavenService;
import maven.recorder.widget.RecorderWidget_1x1;

/**
 * Recording, as the user starts it: record tab, notification, widget; the file, its database row,
 * the media scan and the storage state. At 16000 Hz a WAV page (and notification period) is 1024
 * samples, 64 ms on the recorder's clock; starting or resuming reads one page at once.
 */
@RunWith(RobolectricTestRunner.class)
// The sandbox StartTest uses: a native library loads into one class loader per JVM.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordingTest {
	/**
	 * Set by start(); gives the activity, app context, service and clock helpers that every other
	 * method uses.
	 */
	private Host host;
	private IMavenService svc;

	/** The device has its external storage mounted, as a phone has; the user waits a moment. */
	private void start() {
		// Set before Host.start() so the app sees mounted storage from its first check; the
		// unmount test relies on the file index being built at start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host = Host.start();
		svc = RecorderMainActivity.service;
		// 700 ms of main-looper time lets work posted during start-up run before a test reads
		// buttons or names.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
	}

	private void click(int id) {
		host.activity.findViewById(id).performClick();
		host.idle();
	}

	/** Record, pause and stop enabled, as "1"/"0"; after the fragment's 650 ms re-enable delay. */
	private String buttons() {
		// Idling 700 ms outlasts the 650 ms delay, so the pattern is the settled one; "011", for
		// example, means record disabled and pause and stop enabled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		String s = "";
		for (int id : new int[] { R.id.rec_bt, R.id.pause_bt, R.id.stop_bt })
			s += host.activity.findViewById(id).isEnabled() ? "1" : "0";
		return s;
	}

	private String text(int id) {
		return ((TextView) host.activity.findViewById(id)).getText().toString();
	}

	private static String today() {
		return new SimpleDateFormat("MMdd").format(new Date());
	}

	private File saved(String name) {
		return new File(MavenService.savePath, name);
	}

	/** {samples per channel, rate, channels} of a file, decoded by the app's decoder. */
	private static long[] decode(File file) {
		FFmpegDecoder decoder = new FFmpegDecoder();
		assertEquals(0, decoder.initDecoder());
		assertTrue(decoder.setDataSource(file.getPath()) >= 0);
		short[] buffer = new short[4096];
		long samples = 0;
		// Reads until the decoder returns -2; the 100000-iteration cap keeps a decoder that never
		// signals the end from hanging the test. Each return is halved and added, and other
		// negative returns count as zero.
		for (int i = 0, n; i < 100000 && (n = decoder.getDecodedShortBuffer(buffer)) != -2; i++)
			samples += Math.max(n, 0) / 2;
		// Dividing by the channel count gives samples per channel; for mono the total is
		// unchanged.
		return new long[] { samples / decoder.getChannels(), decoder.getFrequency(), decoder.getChannels() };
	}

	private RecordInfo row(File file) {
		// Matches on the exact path string and returns null when the file has no row, so callers
		// fail on the next getter.
		for (Object o : new SoundDao(host.app).listSounds())
			if (((RecordInfo) o).getPath().equals(file.getPath()))
				return (RecordInfo) o;
		return null;
	}

	/** Presses a button of RemoteViews as the host does: its PendingIntent reaches the service. */
	private void press(RemoteViews views, int id) {
		// apply is given an interaction handler, so the click reaches the lambda instead of
		// sending the PendingIntent itself.
		views.apply(host.app, new FrameLayout(host.app), (view, pendingIntent, response) -> {
			// The OS resolves the implicit service intent (target SDK 19) to MavenService.
			host.service.onStartCommand(shadowOf(pendingIntent).getSavedIntent(), 0, 1);
			return true;
		}).findViewById(id).performClick();
		host.idle();
	}

	/** Records a short file through the binder, then opens and plays it. */
	private void recordAndPlayIt() throws Exception {
		// One page at start plus five periods gives six pages; this file takes the _1 name, so a
		// later record tab recording is named _2.
		svc.startRecording(true);
		host.micPeriods(5);
		svc.stopRecording();
		host.idle();
		assertTrue(svc.openFile(svc.getFilePath()));
		assertTrue(svc.startPlayback());
	}

	private String notificationTitle() {
		return ((TextView) notification().contentView.apply(host.app, new FrameLayout(host.app))
				.findViewById(R.id.tv_notifi_file_name)).getText().toString();
	}

	private Notification notification() {
		// Returns null once the service has cancelled its notification; 8193 is the id that the
		// foreground assertion checks.
		return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8193);
	}

	@Test
	public void recordTabRecordsAWavFileWithItsRowScanAndToast() throws Exception {
		start();
		assertEquals("100", buttons());
		String name = "Maven_" + today() + "_1";
		assertEquals(name, text(R.id.file_name_tv));

		click(R.id.rec_bt);
		assertEquals("011", buttons());
		assertEquals(8193, shadowOf(host.service).getLastForegroundNotificationId());
		// One page at start plus 45 periods is 46 pages, 46 × 64 = 2944 ms, shown as 00:00:02; one
		// more period makes 47 pages, 3008 ms, shown as 00:00:03.
		host.micPeriods(45);
		assertEquals("00:00:02", text(R.id.duration_tv));
		host.micPeriods(1);
		assertEquals("00:00:03", text(R.id.duration_tv));

		click(R.id.stop_bt);
		assertEquals("100", buttons());
		assertEquals("00:00:00", text(R.id.duration_tv));
		// Stopping resets the clock and advances the proposed name to the next counter.
		assertEquals("Maven_" + today() + "_2", text(R.id.file_name_tv));
		assertNull(notification());
		assertEquals(host.app.getString(R.string.toast_notify_save_file, name), ShadowToast.getTextOfLatestToast());

		File file = saved(name + ".WAV");
		// All 47 pages reach the file: 47 × 1024 = 48128 samples.
		assertEquals(47 * 1024, decode(file)[0]);
		assertEquals(16000, decode(file)[1]);
		assertEquals(1, decode(file)[2]);
		RecordInfo info = row(file);
		assertEquals(name, info.getTitle());
		assertEquals("WAV", info.getFormat());
		assertEquals("16000", info.getSampleRate());
		assertEquals(file.length() + "", info.getFileSize());
		// The row keeps the recorder's 47 × 64 = 3008 ms, within 5 ms.
		assertEquals(3008, Integer.parseInt(info.getDuration()), 5);

		boolean finished = false;
		// The media store is queried only after the finish broadcast; the loop allows up to 100 ×
		// 50 ms = 5 s for it.
		for (int i = 0; i < 100 && !finished; i++) {
			host.waitFor(50);
			finished = shadowOf(host.app).getBroadcastIntents().stream()
					.anyMatch(in -> "maven.recorder.service.RECORD_FINISHED".equals(in.getAction()));
		}
		assertTrue(finished);
		try (Cursor c = host.app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { "duration" }, "_data = ?", new String[] { file.getPath() }, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(3008, c.getLong(0));
		}
	}

	@Test
	public void mp3FormatRecordsAtTheChosenRate() throws Exception {
		start();
		// What the settings screen sends: format MP3, rate 44100.
		svc.setFormatIndex(1);
		svc.setSampleRateIndex(3);
		click(R.id.rec_bt);
		// An MP3 page is 1152 samples, 26 ms on the recorder's clock at 44100 Hz.
		host.micPeriods(37);
		// One page at start plus 37 periods is 38 pages, 38 × 26 = 988 ms, still 00:00:00; the
		// next period makes 39 pages, 1014 ms, 00:00:01.
		assertEquals("00:00:00", text(R.id.duration_tv));
		host.micPeriods(1);
		assertEquals("00:00:01", text(R.id.duration_tv));
		click(R.id.stop_bt);

		File file = saved("Maven_" + today() + "_1.MP3");
		long[] decoded = decode(file);
		assertEquals(44100, decoded[1]);
		assertEquals(1, decoded[2]);
		// The decoded count is only checked to within two pages of the 39 pages read.
		assertEquals(39 * 1152, decoded[0], 2 * 1152);
		RecordInfo info = row(file);
		assertEquals("MP3", info.getFormat());
		assertEquals("44100", info.getSampleRate());
		// The recorder's own elapsed time, not the size-based estimate (which assumes 16-bit PCM).
		assertEquals(39 * 26 + "", info.getDuration());
	}

	@Test
	public void pausedSpanIsLeftOutOfTheFile() throws Exception {
		start();
		click(R.id.rec_bt);
		// One page at start plus 20 periods: 21 pages before the pause.
		host.micPeriods(20);
		click(R.id.pause_bt);
		assertEquals("101", buttons());
		// Periods fed while paused are dropped, so the clock stays at 21 × 64 = 1344 ms, shown as
		// 00:00:01.
		host.micPeriods(30);
		assertEquals("00:00:01", text(R.id.duration_tv));
		click(R.id.rec_bt);
		assertEquals("011", buttons());
		// Resuming reads one page plus 10 periods, 11 pages; the file holds 21 + 11 = 32.
		host.micPeriods(10);
		click(R.id.pause_bt);
		// Stopped while paused: no period event comes, the file is still finished.
		click(R.id.stop_bt);
		assertEquals("100", buttons());
		assertEquals((21 + 11) * 1024, decode(saved("Maven_" + today() + "_1.WAV"))[0]);
	}

	@Test
	public void notificationButtonsTogglePauseAndStop() throws Exception {
		start();
		click(R.id.rec_bt);
		host.micPeriods(10);
		String name = "Maven_" + today() + "_1";
		assertEquals(name, notificationTitle());

		press(notification().contentView, R.id.bt_notifi_rec_toggle);
		// The test expects state 3 after the toggle pauses, 2 after it resumes and 4 after stop.
		assertEquals(3, svc.getRecordState());
		assertEquals("101", buttons());
		// Pages: 1 + 10 before the pause, none while paused and 1 + 10 after it, 22 in all.
		host.micPeriods(10);
		press(notification().contentView, R.id.bt_notifi_rec_toggle);
		assertEquals(2, svc.getRecordState());
		host.micPeriods(10);
		press(notification().contentView, R.id.bt_notifi_rec_stop);
		assertEquals(4, svc.getRecordState());
		assertNull(notification());
		assertEquals(22 * 1024, decode(saved(name + ".WAV"))[0]);
	}

	@Test
	public void widgetButtonStartsAndStopsAndItsIconFollows() throws Exception {
		start();
		AppWidgetManager manager = AppWidgetManager.getInstance(host.app);
		int id = shadowOf(manager).createWidget(RecorderWidget_1x1.class, R.layout.record_widget_1x1);
		assertEquals(R.drawable.widget_rec_button, widgetIcon(manager, id));

		// The views are fetched again for each press, so the click uses the RemoteViews pushed
		// most recently.
		press(widgetViews(manager, id), R.id.widgetToggleButton);
		assertEquals(2, svc.getRecordState());
		assertEquals(R.drawable.widget_rec_button_stop, widgetIcon(manager, id));
		host.micPeriods(5);
		press(widgetViews(manager, id), R.id.widgetToggleButton);
		assertEquals(4, svc.getRecordState());
		assertEquals(R.drawable.widget_rec_button, widgetIcon(manager, id));
		// One page at start plus five periods: 6 pages.
		assertEquals(6 * 1024, decode(saved("Maven_" + today() + "_1.WAV"))[0]);
	}

	@Test
	public void recordingAfterAStoppedPlaybackKeepsItsNotification() throws Exception {
		start();
		recordAndPlayIt();
		// Stopped but not released, so the stopped player keeps its 100 ms reports going while
		// recording starts.
		assertTrue(svc.stopPlayback());
		assertEquals(3, svc.getPlayState());

		click(R.id.rec_bt);
		// A stopped player reports its state every 100 ms.
		host.waitFor(400);
		// After about four of those reports the notification still names the new recording, not
		// the played _1 file.
		assertEquals("Maven_" + today() + "_2", notificationTitle());
		svc.stopRecording();
		svc.releasePlayback();
	}

	private int widgetIcon(AppWidgetManager manager, int id) {
		// The ImageView comes from the shadow's view for this widget id; its drawable's resource
		// id tells which icon is shown.
		ImageView button = shadowOf(manager).getViewFor(id).findViewById(R.id.widgetToggleButton);
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	private static RemoteViews widgetViews(AppWidgetManager manager, int id) throws Exception {
		// Reflection reads the shadow's private widgetInfos map, keyed by widget id, and its
		// lastRemoteViews field: the views pushed most recently, whose click intents press() then
		// fires.
		return (RemoteViews) Host.field(((Map<?, ?>) Host.field(shadowOf(manager), "widgetInfos")).get(id), "lastRemoteViews");
	}

	@Test
	public void unmountStopsARunningRecording() throws Exception {
		// A file placed under external storage before start is counted by the index that start
		// builds.
		File old = new File(Environment.getExternalStorageDirectory(), "MavenRecorder/Older.WAV");
		old.getParentFile().mkdirs();
		old.createNewFile();
		start();
		// The file index was built at start, storage being mounted.
		assertEquals(1, svc.getRecordFileCount());
		click(R.id.rec_bt);
		host.micPeriods(5);
		// 1 + 5 = 6 pages are read before the unmount, and the stop it triggers still finishes the
		// file.
		Intent unmount = new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory()));
		host.app.sendBroadcast(unmount);
		host.idle();
		assertEquals(4, svc.getRecordState());
		assertEquals("100", buttons());
		assertEquals(6 * 1024, decode(saved("Maven_" + today() + "_1.WAV"))[0]);
	}

	@Test
	public void recordIsRefusedWhilePlayingAndStopWhenIdle() throws Exception {
		start();
		// With nothing recording, stopRecording returns false and the save folder stays empty.
		assertFalse(svc.stopRecording());
		assertEquals(0, new File(MavenService.savePath).list().length);
		recordAndPlayIt();
		assertEquals(1, svc.getPlayState());

		// While playback is in state 1, the record tab refuses with a toast; the state stays 4 and
		// only the played file remains.
		click(R.id.rec_bt);
		assertEquals(host.app.getString(R.string.toast_caution_record), ShadowToast.getTextOfLatestToast());
		assertEquals(4, svc.getRecordState());
		assertEquals(1, new File(MavenService.savePath).list().length);

		// From the widget the recording starts, and playback pauses first.
		AppWidgetManager manager = AppWidgetManager.getInstance(host.app);
		// A fresh widget is made for this press; unlike the record tab, the widget path starts
		// recording and leaves playback in state 2.
		press(widgetViews(manager, shadowOf(manager).createWidget(RecorderWidget_1x1.class, R.layout.record_widget_1x1)),
				R.id.widgetToggleButton);
		assertEquals(2, svc.getRecordState());
		assertEquals(2, svc.getPlayState());
		svc.stopRecording();
	}
}
