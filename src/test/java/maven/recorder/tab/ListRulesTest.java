/*
 * Checks, under Robolectric, the helpers the list tab rests on: byte-count and duration texts,
 * date text under a forced UTC zone, two file-name checks, and a SoundDao insert, update, delete
 * and list round trip. Each test stands alone, and soundRows opens its database through the
 * Robolectric application context.
 */
package maven.recorder.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import maven.recorder.db.RecordInfo;
import maven.recorder.db.SoundDao;
import maven.recorder.util.FileNameValidator;
import maven.recorder.util.FormatUtil;

/** The rules the list tab rests on: its row texts, name checks and database rows. */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {
	@Test
	public void rowTexts() {
		// Units step by 1000, not 1024, and one decimal is cut rather than rounded: 30303 / 1000 =
		// 30.303 gives "30.3KB", and 1999999 / 1000000 = 1.999999 gives "1.9MB", not "2.0MB".
		assertEquals("999BT", FormatUtil.formatByteCount(999));
		assertEquals("30.3KB", FormatUtil.formatByteCount(30303));
		assertEquals("1.9MB", FormatUtil.formatByteCount(1999999));
		assertEquals("1.2GB", FormatUtil.formatByteCount(1234567890L));

		// Leftover milliseconds are dropped (999 ms is 00:00), and hours show only from 3600000 ms
		// on, without a leading zero: 3725000 ms = 1 h 2 min 5 s gives "1:02:05".
		assertEquals("00:00", FormatUtil.formatDuration(0, 999, false));
		assertEquals("01:05", FormatUtil.formatDuration(0, 65000, false));
		assertEquals("59:59", FormatUtil.formatDuration(0, 3599000, false));
		assertEquals("1:02:05", FormatUtil.formatDuration(0, 3725000, false));

		TimeZone zone = TimeZone.getDefault();
		// The default zone is forced to UTC so the expected texts don't depend on the machine's
		// zone; the finally block restores it for later tests.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			assertEquals("1970.01.01 AM 12:00:00", FormatUtil.formatDate(2, "", 0));
			// 1709643909000 ms is 13:05:09 UTC on that day, printed on a 12-hour clock as "PM
			// 01:05:09"; midnight in the line above prints as "AM 12:00:00".
			assertEquals("2024.03.05 PM 01:05:09", FormatUtil.formatDate(2, "", 1709643909000L));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void nameChecks() {
		// A space inside a name passes, but null, empty, a leading space and each of the listed
		// characters fail.
		assertTrue(FileNameValidator.isValidName("my folder"));
		for (String bad : new String[] { null, "", " lead", "a*b", "a|b", "a:b", "a\"b", "a<b", "a>b", "a?b" })
			assertFalse(bad, FileNameValidator.isValidName(bad));

		// A full path and a device word with an extension pass; parentheses, apostrophe, percent,
		// backslash, asterisk, bare device words in either case, and a 116-character last name
		// after "/r/" all fail.
		assertTrue(FormatUtil.isSafeFileName("/sdcard/MavenRecorder/talk_1.WAV"));
		assertTrue(FormatUtil.isSafeFileName("con.txt"));
		for (String bad : new String[] { "/r/a(1).WAV", "/r/it's.WAV", "/r/50%.WAV", "a\\b", "a*b", "con", "COM1",
				"clock$", "/r/" + "x".repeat(116) })
			assertFalse(bad, FormatUtil.isSafeFileName(bad));
	}

	/**
	 * Only title, path and format vary between rows; every other field is the same fixed text.
	 */
	static RecordInfo info(String title, String path, String format) {
		return new RecordInfo("Normal", title, path, "1", "256000", format, "100", "1000", "16000", "0");
	}

	@Test
	public void soundRows() {
		SoundDao dao = new SoundDao(RuntimeEnvironment.getApplication());
		dao.insertSound(info("a", "/r/a.WAV", "WAV"));
		dao.insertSound(info("a", "/r/a.MP3", "MP3"));
		dao.insertSound(info("b", "/r/b.WAV", "WAV"));

		// Only the row matching both title "a" and format "WAV" is renamed, so the MP3 row with
		// the same title keeps its name and path.
		dao.updateSound("a", "WAV", "c", "/r/c.WAV");
		dao.deleteSound("/r/b.WAV");
		List<String> rows = new ArrayList<>();
		for (Object o : dao.listSounds())
			rows.add(((RecordInfo) o).getTitle() + " " + ((RecordInfo) o).getPath());
		// The renamed row stays in the first place, ahead of the MP3 row, and the deleted path is
		// gone.
		assertEquals(List.of("c /r/c.WAV", "a /r/a.MP3"), rows);
	}
}
