/*
 * Checks RecorderSettings' file-name rules against stored preferences, its index setters at the
 * edges of their ranges, and FileNameValidator. Each settings() call builds a new instance from
 * the preferences, so comparing with it shows what was actually saved.
 */
package maven.recorder.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import maven.recorder.util.FileNameValidator;

/** The rules the settings jobs rest on: the recording name template and the index setters. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	private final String today = new SimpleDateFormat("MMdd").format(new Date());

	private RecorderSettings settings() {
		return new RecorderSettings(RuntimeEnvironment.getApplication());
	}

	@Test
	public void nameFollowsPrefixCountAndDay() {
		assertEquals("Maven_" + today + "_1", settings().getFileName());

		prefs.edit().putString("file_suffix", "Memo").putString("RecorderSettings_FileDatev3.4", today)
				.putString("RecorderSettings_FileCountv3.4", "4").commit();
		RecorderSettings config = settings();
		// A stored count of 4 from today makes the next name 5. Advancing moves only this instance
		// to 6, and saving makes a new instance read 7.
		assertEquals("Memo_" + today + "_5", config.getFileName());
		config.advanceFileName();
		assertEquals("Memo_" + today + "_6", config.getFileName());
		config.saveFileName();
		assertEquals("Memo_" + today + "_7", settings().getFileName());

		// initFileName restarts the count at 1 under the new prefix but does not store it, as the
		// later Memo name shows.
		config.initFileName("Talk");
		assertEquals("Talk_" + today + "_1", config.getFileName());

		// Picks a day other than today, including when today is 0101.
		String otherDay = today.equals("0101") ? "0102" : "0101";
		prefs.edit().putString("RecorderSettings_FileDatev3.4", otherDay).commit();
		// A stored date from another day restarts the count at 1.
		assertEquals("Memo_" + today + "_1", settings().getFileName());
		config.initFileName("My_Talk");
		config.saveFileName();
		// Saving after initFileName stores the prefix too; an underscore inside it stays part of
		// the name.
		assertEquals("My_Talk_" + today + "_2", settings().getFileName());
	}

	@Test
	public void indexSettersTakeOnlyTheirRange() {
		RecorderSettings config = settings();
		assertTrue(config.setFormat(1));
		assertTrue(config.setSampleRate(3));
		assertTrue(config.setCall(2));
		assertTrue(config.setType(1));
		for (int bad : new int[] {-1, 4}) {
			// Each setter is tried with -1 and with the first value past its top: 2 for format, 4
			// for sample rate, 3 for call and type.
			assertFalse(config.setFormat(bad == 4 ? 2 : bad));
			assertFalse(config.setSampleRate(bad));
			assertFalse(config.setCall(bad == 4 ? 3 : bad));
			assertFalse(config.setType(bad == 4 ? 3 : bad));
		}
		assertEquals(1, config.getFormatIndex());
		assertEquals(3, config.getSampleRateIndex());
		assertEquals(2, config.getCallIndex());
		assertEquals(1, config.getTypeIndex());
		// New instances read the same indexes, so accepted values were stored and refused ones
		// changed nothing.
		assertEquals(2, settings().getCallIndex());
		assertEquals(1, settings().getFormatIndex());
		assertEquals(3, settings().getSampleRateIndex());
	}

	@Test
	public void folderAndFileNamesRefuseEmptyLeadingSpaceAndReservedCharacters() {
		for (String bad : new String[] {null, "", " memo", "a*b", "a|b", "a:b", "a\"b", "a<b", "a>b", "a?b"})
			assertFalse(bad, FileNameValidator.isValidName(bad));
		for (String good : new String[] {"Memo", "my memo 1 ", "2024.05"})
			assertTrue(good, FileNameValidator.isValidName(good));
	}
}
