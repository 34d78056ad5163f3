/*
 * Plays generated tones through the real tab and service and judges the result by the samples
 * HostSpeaker collected: sample counts for length, zero crossings for pitch, and RMS for loudness.
 * Each test calls PlayRig.start, which resets static state and opens the play tab. Settings that
 * should be kept are checked by starting again or by leaving and reopening the tab. Button icons
 * are compared by the drawable resource they were created from.
 */
package maven.recorder.tab;

import static maven.recorder.tab.PlayRig.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import maven.recorder.audio.PlaybackThread;
import maven.recorder.paid.R;

/** The play tab's jobs, through the tab and the service, heard on the speaker. */
@RunWith(RobolectricTestRunner.class)
public class PlayTabTest {

	static int icon(PlayRig rig, int id) {
		// Reads, through the drawable's shadow, the resource id it was created from.
		return shadowOf(((ImageButton) rig.view(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tabShowsLastPlayedFileOrDisablesTransport() throws Exception {
		PlayRig none = PlayRig.start(null);
		// With no last-played file, play and next are disabled.
		assertFalse(none.view(R.id.playPause_bt).isEnabled());
		assertFalse(none.view(R.id.nextSearch_bt).isEnabled());

		PlayRig rig = PlayRig.start(tone("show.WAV", 22050, 2.5, 440, 8000));
		// 2.5 s shows as 00:02 because seconds are cut, and 22050 Hz shows as "22.0kHz" with its
		// one decimal cut.
		rig.waitUntil("total time", 2000, () -> rig.text(R.id.tv_totalTime).equals("00:02"));
		assertEquals("show.WAV", rig.text(R.id.songTitle_tv));
		assertEquals("WAV", rig.text(R.id.foramt_tv));
		assertEquals("22.0kHz", rig.text(R.id.freq_tv));
		assertEquals("Mono", rig.text(R.id.chanel_tv));
		assertTrue(rig.view(R.id.playPause_bt).isEnabled());
	}

	@Test
	public void playPauseTogglesSoundAndIcon() throws Exception {
		PlayRig rig = PlayRig.start(tone("pp.WAV", 16000, 4, 440, 8000));
		assertEquals(R.drawable.play_play_selector, icon(rig, R.id.playPause_bt));
		rig.click(R.id.playPause_bt);
		assertEquals(R.drawable.play_pause_selector, icon(rig, R.id.playPause_bt));
		rig.waitUntil("sound", 2000, () -> written() > 8000);
		// Samples 2000 to 8000 skip the start of playback; 440 Hz must hold within 5 Hz.
		assertEquals(440, hz(samples(2000, 8000), 16000), 5);

		rig.click(R.id.playPause_bt);
		assertEquals(R.drawable.play_play_selector, icon(rig, R.id.playPause_bt));
		assertEquals(2, rig.state());
		// the packet under way is played out, then the sound stops
		rig.waitUntil("silence", 3000, () -> rig.quiet(400));
		int paused = written();
		rig.click(R.id.playPause_bt);
		rig.waitUntil("sound again", 2000, () -> written() > paused + 4000);
	}

	@Test
	public void transportMovesThePosition() throws Exception {
		PlayRig rig = PlayRig.start(tone("seek.WAV", 16000, 30, 440, 8000));
		SeekBar bar = rig.view(R.id.seek_play);
		rig.click(R.id.playPause_bt);
		// time and bar follow the position once a second
		rig.waitUntil("00:02", 4000, () -> rig.text(R.id.tv_currentTime).equals("00:02"));
		// Over 30000 ms, the bar is 100 × position / 30000, so 2 s gives about 6.
		assertEquals(100 * PlaybackThread.lastPositionMs / 30000, bar.getProgress());
		// tap on the bar at the middle
		rig.touch(R.id.seek_play, 0.5f, 0);
		int put = bar.getProgress();
		assertTrue(put > 40 && put < 60);
		// 30000 ms / 100 steps = 300 ms a step: a tap at progress 50 should seek near 15000 ms,
		// within 1.2 s.
		rig.waitUntil("seek", 3000, () -> Math.abs(PlaybackThread.lastPositionMs - 300 * put) < 1200);
		// drag it further
		rig.drag(R.id.seek_play, 0.3f, 0.8f);
		int dragged = bar.getProgress();
		assertTrue(dragged > 70 && dragged < 90);
		rig.waitUntil("drag", 3000, () -> Math.abs(PlaybackThread.lastPositionMs - 300 * dragged) < 1200);
		// rewind
		rig.click(R.id.goZeroSeek_bt);
		// Rewinding resets the text and the bar at once, before the player's position catches up.
		assertEquals("00:00", rig.text(R.id.tv_currentTime));
		assertEquals(0, bar.getProgress());
		rig.waitUntil("rewound", 3000, () -> PlaybackThread.lastPositionMs < 1000);
		// next: 5 s forward, prev: 5 s back, not under 0
		rig.touch(R.id.nextSearch_bt, 0.5f, 0);
		// From under 1 s, next lands 5 to 7 s in; prev brings it back under 2 s, and another prev
		// is clamped at 0.
		rig.waitUntil("next", 3000, () -> PlaybackThread.lastPositionMs >= 5000 && PlaybackThread.lastPositionMs < 7000);
		rig.touch(R.id.prevSearch_bt, 0.5f, 0);
		rig.waitUntil("prev", 3000, () -> PlaybackThread.lastPositionMs < 2000);
		rig.touch(R.id.prevSearch_bt, 0.5f, 0);
		rig.host.waitFor(500);
		assertTrue(PlaybackThread.lastPositionMs < 2000);
		// next held: repeats
		rig.touch(R.id.nextSearch_bt, 0.5f, 1000);
		rig.host.waitFor(300);
		// Holding next for 1000 ms repeats the skip: passing 15000 ms from under 2 s takes at
		// least three 5 s steps.
		assertTrue("held next: " + PlaybackThread.lastPositionMs, PlaybackThread.lastPositionMs > 15000);
	}

	/** Plays to the end and answers how many samples were written. */
	static int playToEnd(PlayRig rig) throws Exception {
		int from = written();
		rig.click(R.id.playPause_bt);
		// ended() means stopped with the player thread parked; the count covers the samples from
		// the play click to that point.
		rig.waitUntil("end", 8000, rig::ended);
		return written() - from;
	}

	@Test
	public void endOfTrackStopsAtStartOrRepeats() throws Exception {
		PlayRig rig = PlayRig.start(tone("end.WAV", 16000, 2.5, 440, 8000));
		assertEquals(R.drawable.play_repeat_off_selector, icon(rig, R.id.repeat_bt));
		int once = playToEnd(rig);
		// 2.5 s × 16000 Hz = 40000 samples, within 3000.
		assertEquals(40000, once, 3000);
		assertEquals(R.drawable.play_play_selector, icon(rig, R.id.playPause_bt));
		// At the end, the tab returns to the start: play icon, 00:00, and the bar at 0.
		assertEquals("00:00", rig.text(R.id.tv_currentTime));
		assertEquals(0, ((SeekBar) rig.view(R.id.seek_play)).getProgress());

		rig.click(R.id.repeat_bt);
		assertEquals(R.drawable.play_repeat_on_selector, icon(rig, R.id.repeat_bt));
		int from = written();
		rig.click(R.id.playPause_bt);
		// With repeat on, more than 60000 samples means the 40000-sample tone is played again
		// while the state stays 1; the click after it pauses playback before the next start.
		rig.waitUntil("played twice", 8000, () -> written() - from > 60000);
		assertEquals(1, rig.state());
		rig.click(R.id.playPause_bt);

		// kept: in a new process the tab shows repeat on
		PlayRig again = PlayRig.start(null);
		// The repeat setting outlives a new start.
		assertEquals(R.drawable.play_repeat_on_selector, icon(again, R.id.repeat_bt));
	}

	@Test
	public void speedChangesLengthNotPitchAndIsKept() throws Exception {
		String next = tone("next.WAV", 16000, 2, 440, 8000);
		PlayRig rig = PlayRig.start(tone("speed.WAV", 16000, 2, 440, 8000));
		rig.touch(R.id.seek_speed, 0.99f, 0);
		// A tap near the right edge sets the top step, 15, which shows as 200%.
		assertEquals(15, ((SeekBar) rig.view(R.id.seek_speed)).getProgress());
		assertEquals("200%", rig.text(R.id.playSpeed_tv));
		int from = written();
		int fast = playToEnd(rig);
		// 2 s at 200 % gives 32000 / 2 = 16000 samples, while zero crossings still count 440 Hz
		// within 10.
		assertEquals(16000, fast, 2500);
		assertEquals(440, hz(samples(from + 2000, from + 12000), 16000), 10);

		// the next file plays at the kept speed, and the tab shows it again
		rig.binder.openFile(next);
		from = written();
		rig.binder.startPlayback();
		rig.waitUntil("end", 8000, rig::ended);
		// The next file opened through the binder also plays in 16000 samples at the kept speed.
		assertEquals(16000, written() - from, 2500);
		rig.click(R.id.tab_list);
		rig.openTab();
		// After leaving for the list tab and reopening, the label and bar show the kept speed.
		assertEquals("200%", rig.text(R.id.playSpeed_tv));
		assertEquals(15, ((SeekBar) rig.view(R.id.seek_speed)).getProgress());

		rig.touch(R.id.seek_speed, 0.01f, 0);
		assertEquals("50%", rig.text(R.id.playSpeed_tv));
		from = written();
		int slow = playToEnd(rig);
		// At 50 %, 2 s becomes 64000 samples, within 5000, with the pitch unchanged.
		assertEquals(64000, slow, 5000);
		assertEquals(440, hz(samples(from + 4000, from + 40000), 16000), 10);

		// a new start sets 100 %, and the sound follows the bar
		PlayRig restarted = PlayRig.start(next);
		// Unlike repeat, speed resets to 100 % on a new start, and the 2 s file plays in 32000
		// samples.
		assertEquals("100%", restarted.text(R.id.playSpeed_tv));
		assertEquals(32000, playToEnd(restarted), 3000);
	}

	@Test
	public void speedSetWhileNothingPlaysIsUsedByTheNextFile() throws Exception {
		String next = tone("later.WAV", 16000, 1, 440, 8000);
		PlayRig rig = PlayRig.start(tone("loaded.WAV", 16000, 1, 440, 8000));
		rig.touch(R.id.seek_speed, 0.01f, 0);
		// The speed is taken by the service even though nothing is playing.
		assertEquals(50, rig.binder.getSpeed());
		rig.binder.openFile(next);
		int from = written();
		rig.binder.startPlayback();
		rig.waitUntil("end", 8000, rig::ended);
		// 1 s at 50 % gives 32000 samples, within 3000.
		assertEquals(32000, written() - from, 3000);
	}

	@Test
	public void levelAndNoiseSuppressionChangeTheSoundAndAreKept() throws Exception {
		// A 30 s noise file (hz 0) at amplitude 3000 and a quiet 440 Hz tone at amplitude 1000.
		String noise = tone("noise.WAV", 16000, 30, 0, 3000);
		PlayRig rig = PlayRig.start(tone("quiet.WAV", 16000, 30, 440, 1000));
		rig.click(R.id.playPause_bt);
		rig.waitUntil("sound", 4000, () -> written() > 16000);
		double plain = rms(samples(written() - 8000, written()));
		rig.touch(R.id.seek_level, 0.5f, 0);
		int level = ((SeekBar) rig.view(R.id.seek_level)).getProgress();
		assertEquals(level + "dB", rig.text(R.id.decibel_tv));
		int at = written();
		// Waiting 24000 samples past the change makes the last 8000 measured come after the new
		// level.
		rig.waitUntil("louder", 4000, () -> written() > at + 24000);
		// The RMS ratio must match the decibel gain within 0.15: a level of 6 gives 10^(6/20) ≈
		// 2.0.
		assertEquals(Math.pow(10, level / 20.0), rms(samples(written() - 8000, written())) / plain, 0.15);

		rig.binder.stopPlayback();
		rig.binder.openFile(noise);
		rig.binder.startPlayback();
		// The wait counts from the same mark as before plus 40000, so the last 8000 samples
		// measured come from the noise file.
		rig.waitUntil("noise", 4000, () -> written() > at + 24000 + 40000);
		double noisy = rms(samples(written() - 8000, written()));
		rig.touch(R.id.seek_NS, 0.7f, 0);
		int ns = ((SeekBar) rig.view(R.id.seek_NS)).getProgress();
		assertEquals(ns + "", rig.text(R.id.tv_NS));
		int suppressedAt = written();
		rig.waitUntil("suppressed", 6000, () -> written() > suppressedAt + 40000);
		// Noise suppression at 0.7 of the bar must cut the noise's RMS below half.
		assertTrue(rms(samples(written() - 8000, written())) < noisy / 2);

		rig.click(R.id.tab_list);
		rig.openTab();
		// Level and noise suppression survive leaving and reopening the tab, and so does the NS
		// label.
		assertEquals(level, ((SeekBar) rig.view(R.id.seek_level)).getProgress());
		assertEquals(ns, ((SeekBar) rig.view(R.id.seek_NS)).getProgress());
		assertEquals(ns + "", rig.text(R.id.tv_NS));
	}
}
