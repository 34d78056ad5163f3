/*
 * Checks the file-name counter across days, that a real recording through Host takes the first
 * unused name, and how SampleSizeCalc splits frames into reads. It also checks how
 * RecorderController's clock counts pages. The clock test calls AudioRecCore.processPage directly
 * instead of waiting for microphone events.
 */
package maven.recorder.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import maven.recorder.Host;
import maven.recorder.audio.AudioRecCore;
import maven.recorder.audio.RecordCallback;
import maven.recorder.audio.RecorderController;
import maven.recorder.paid.R;
import maven.recorder.options.RecorderSettings;
import maven.recorder.util.SampleSizeCalc;

/** The rules recording rests on: file names, page sizes and the recorder's clock. */
@RunWith(RobolectricTestRunner.class)
// The sandbox StartTest uses: a native library loads into one class loader per JVM.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordingRulesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final String today = new SimpleDateFormat("MMdd").format(new Date());

	@Test
	public void fileNameCountsWithinADayAndRestartsOnANewDay() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putString("file_suffix", "Talk").putString("RecorderSettings_FileDatev3.4", today)
				.putString("RecorderSettings_FileCountv3.4", "7").commit();
		RecorderSettings settings = new RecorderSettings(app);
		// Stored count 7 gives 8. Advancing gives 9, and after saving a new instance reads 10.
		assertEquals("Talk_" + today + "_8", settings.getFileName());
		settings.advanceFileName();
		assertEquals("Talk_" + today + "_9", settings.getFileName());
		settings.saveFileName();
		assertEquals("Talk_" + today + "_10", new RecorderSettings(app).getFileName());

		// The day turns while the service runs.
		java.lang.reflect.Field date = RecorderSettings.class.getDeclaredField("storedDate");
		date.setAccessible(true);
		// storedDate is set to a day other than today, so the next advance sees the day change and
		// restarts at 1.
		date.set(settings, "0101".equals(today) ? "0102" : "0101");
		settings.advanceFileName();
		assertEquals("Talk_" + today + "_1", settings.getFileName());

		// The stored name is from another day.
		prefs.edit().putString("RecorderSettings_FileDatev3.4", "0101".equals(today) ? "0102" : "0101").commit();
		assertEquals("Talk_" + today + "_1", new RecorderSettings(app).getFileName());
	}

	@Test
	public void recordingSkipsNamesOfExistingFilesAndOverwritesNone() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "MavenRecorder");
		folder.mkdirs();
		// The first name holds one byte so the test can see it was not overwritten. The second
		// file is empty, since existence alone makes a name taken.
		File first = new File(folder, "Maven_" + today + "_1.WAV");
		try (FileOutputStream out = new FileOutputStream(first)) {
			out.write(1);
		}
		new File(folder, "Maven_" + today + "_2.WAV").createNewFile();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host host = Host.start();
		TextView name = host.activity.findViewById(R.id.file_name_tv);
		// Both existing names are skipped, so the screen offers 3.
		assertEquals("Maven_" + today + "_3", name.getText().toString());

		host.activity.findViewById(R.id.rec_bt).performClick();
		host.idle();
		// Three microphone periods are raised before stopping, and they must leave more than 8192
		// bytes in the new file.
		host.micPeriods(3);
		host.activity.findViewById(R.id.stop_bt).performClick();
		host.idle();
		assertEquals(1, first.length());
		assertTrue(new File(folder, "Maven_" + today + "_3.WAV").length() > 4 * 2048);
		assertEquals("Maven_" + today + "_4", name.getText().toString());
	}

	@Test
	public void frameSplitsIntoPagesOfOneNotificationPeriod() {
		// Frame samples (all channels) -> reads per frame.
		assertEquals(1, SampleSizeCalc.computeSampleSize(1024));
		assertEquals(1, SampleSizeCalc.computeSampleSize(1152));
		assertEquals(2, SampleSizeCalc.computeSampleSize(2048));
		assertEquals(2, SampleSizeCalc.computeSampleSize(2304));
		assertEquals(8, SampleSizeCalc.computeSampleSize(8192));
		// Reads are whole 1024-sample pages per frame, never fewer than one: 2304 gives 2, while
		// 1000 and 1025 give 1.
		assertEquals(1, SampleSizeCalc.computeSampleSize(1000));
		assertEquals(1, SampleSizeCalc.computeSampleSize(1025));
	}

	@Test
	public void recorderClockCountsWholeMillisecondsPerPageAndReportsEachSecondOnce() throws Exception {
		File folder = app.getFilesDir();
		RecorderController recorder = new RecorderController(app);
		List<Long> times = new ArrayList<>();
		recorder.setCallback(new RecordCallback() {
			@Override
			public void onTime(long elapsedTime) {
				times.add(elapsedTime);
			}

			@Override
			public void onLevel(int levelNum) {
			}
		});
		// Records to clock.WAV in the app's files folder at 44100 Hz mono, 16 bits per sample.
		assertTrue(recorder.initRecording(app, folder.getPath(), folder + "/clock.WAV", 44100 * 16, 44100, 1, 0));
		assertTrue(recorder.startRecording());
		AudioRecCore core = (AudioRecCore) Host.field(recorder, "core");
		// 1024 samples at 44100 Hz are 23.2 ms, counted as 23.
		for (int page = 1; page < 88; page++)
			core.processPage();
		// startRecording already counts one page, as the stereo case shows with 11 ms before any
		// processPage. So 87 calls make 88 pages of 23 ms.
		assertEquals(88 * 23, recorder.getElapsed());
		// A time is reported when a second is first passed: page 44 reaches 1012 ms after 989, and
		// page 87 reaches 2001 after 1978.
		assertEquals(Arrays.asList(44 * 23L, 87 * 23L), times);
		assertTrue(recorder.stopRecording());
		// 88 pages of 1024 two-byte samples plus the 44-byte WAV header, within 100 bytes.
		assertEquals(88 * 1024 * 2 + 44, new File(folder, "clock.WAV").length(), 100);
		// stereo: a page of 1024 samples is 512 frames, 11.6 ms, counted as 11
		assertTrue(recorder.initRecording(app, folder.getPath(), folder + "/clock2.WAV", 44100 * 32, 44100, 2, 0));
		assertTrue(recorder.startRecording());
		assertEquals(11, recorder.getElapsed());
	}
}
