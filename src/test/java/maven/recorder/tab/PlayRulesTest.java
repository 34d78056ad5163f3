/*
 * Exercises playback parts directly rather than through the tab: PlaybackThread's skip arithmetic
 * and state walk seen through a listener, AudioPlayCore's buffer sizing and its start once primed,
 * the play fragment's handler and listeners with a recording proxy standing in for the service,
 * and formatDuration's minute and hour forms. Private fields are read and written by reflection
 * through get and set. The playback thread runs on its own, so waitFor and waitParked poll with
 * short sleeps before asserting.
 */
package maven.recorder.tab;

import static maven.recorder.tab.PlayRig.tone;
import static org.junit.Assert.*;

import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import maven.recorder.audio.AudioDecoder;
import maven.recorder.audio.AudioPlayCore;
import maven.recorder.audio.PlaybackListener;
import maven.recorder.audio.PlaybackThread;
import maven.recorder.paid.R;
import maven.recorder.service.IMavenService;
import maven.recorder.util.FormatUtil;

/** The rules playback rests on: skip clamps, the player's states, buffer sizes, bar arithmetic. */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {

	/**
	 * getDeclaredField searches only the runtime class itself, so the field must be declared there
	 * and not in a superclass.
	 */
	static Object get(Object owner, String name) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@Test
	public void playbackThreadClampsSkipsAndWalksItsStates() throws Exception {
		// A 12 s, 440 Hz tone at 16 kHz, written by PlayRig.tone and decoded here, so the duration
		// used by the skip cases is about 12000 ms.
		AudioDecoder decoder = new AudioDecoder(tone("rules.WAV", 16000, 12, 440, 8000));
		// Synchronized because the listener runs on the playback thread while the test reads the
		// list.
		List<Long> events = java.util.Collections.synchronizedList(new ArrayList<>());
		boolean[] blockAtEnd = { true };
		PlaybackThread thread = new PlaybackThread(decoder, new AudioPlayCore(16000, 1, 2));
		thread.setListener(new PlaybackListener() {
			public void onPosition(long currentMs, long totalMs) {
			}

			public boolean onEvent(long state) {
				synchronized (events) {
					// A state is added only when it differs from the last one recorded, so
					// repeated reports collapse and the final list can be compared in full.
					if (events.isEmpty() || events.get(events.size() - 1) != state) events.add(state);
				}
				return state == 4 && blockAtEnd[0];
			}
		});
		// skips: 5 s steps from the last position, not under 0 nor past the duration
		long end = decoder.getDuration();
		// Each row holds the last position, the expected target after a backward skip, and after a
		// forward skip. The forward skip also starts from lastPositionMs, not from the backward
		// target: 3000 gives 0 (clamped from -2000) and then 8000; 9000 forward would be 14000 but
		// is clamped to the duration.
		long[][] skips = { { 3000, 0, 8000 }, { 6000, 1000, 11000 }, { 9000, 4000, end } };
		for (long[] skip : skips) {
			PlaybackThread.lastPositionMs = skip[0];
			thread.seekBackward();
			assertEquals(skip[1], get(thread, "seekTargetMs"));
			thread.seekForward();
			assertEquals(skip[2], get(thread, "seekTargetMs"));
		}
		set(thread, "pendingCommand", 0);
		// states: 0 idle, 1 playing, 2 paused, 3 stopped, 4 end (blocks when the listener says so), 5 released
		waitFor(() -> events.contains(0L));
		thread.play();
		// The state is set inside play() itself, before the listener hears of it.
		assertEquals(1, thread.currentState());
		waitFor(() -> events.contains(1L));
		thread.pause();
		waitFor(() -> events.contains(2L));
		// Pausing parks the thread in WAITING rather than leaving it looping.
		assertEquals(Thread.State.WAITING, waitParked(thread));
		thread.stopPlaying();
		waitFor(() -> events.contains(3L));
		// Seeking to 11500 ms leaves about 0.5 s of the 12 s tone, so the end is reached quickly;
		// because onEvent returns true for state 4, the thread then parks.
		thread.seekTo(11500);
		thread.play();
		waitFor(() -> thread.currentState() == 4 && thread.getState() == Thread.State.WAITING);
		// Playing again from stopped reports 1 a second time, which shows the collapse only drops
		// consecutive repeats.
		assertEquals(java.util.Arrays.asList(0L, 1L, 2L, 3L, 1L, 4L), events);
		thread.shutdown();
		// Checked right after shutdown(), so shutdown must return only once the thread has
		// finished, and it reports 5 last.
		assertFalse(thread.isAlive());
		assertEquals(5L, (long) events.get(events.size() - 1));
	}

	static void set(Object owner, String name, int value) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.setInt(owner, value);
	}

	/**
	 * Polls up to 200 × 10 ms = 2 s and returns whatever state the thread is in, leaving the
	 * judgment to the caller.
	 */
	static Thread.State waitParked(Thread t) throws Exception {
		for (int i = 0; i < 200 && t.getState() != Thread.State.WAITING; i++) Thread.sleep(10);
		return t.getState();
	}

	/**
	 * Polls up to 500 × 10 ms = 5 s, then asserts once more, so a timeout fails with a plain
	 * assertion error instead of hanging.
	 */
	static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(10);
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void playCoreSizesItsBufferAndStartsWhenPrimed() throws Exception {
		// 0.15 s of samples, rounded up past a multiple of 2048 / frameMultiplier
		int[][] cases = { { 3528, 44100, 2, 2, 14336 }, { 1024, 8000, 1, 2, 3072 }, { 1000, 16000, 1, 1, 4096 } };
		// Each row gives the shadow's minimum buffer size, the rate, the channel count, the third
		// constructor argument, and the minBufferSize expected.
		for (int[] c : cases) {
			ShadowAudioTrack.setMinBufferSize(c[0]);
			AudioPlayCore core = new AudioPlayCore(c[1], c[2], c[3]);
			assertTrue(core.isReady());
			assertEquals(c[4], get(core, "minBufferSize"));
		}
		AudioPlayCore core = new AudioPlayCore(16000, 1, 1);
		AudioTrack track = (AudioTrack) get(core, "audioTrack");
		// 4096 samples, exactly this configuration's buffer size from the third case, leave the
		// track stopped; one more sample starts it.
		core.writeSamples(new short[4096], 0, 4096);
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, track.getPlayState());
		core.writeSamples(new short[1], 0, 1);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
		AudioPlayCore stopped = new AudioPlayCore(16000, 1, 1);
		stopped.stopPlayback(); // a released track takes no more samples: the write returns
		Thread writer = new Thread(() -> stopped.writeSamples(new short[1], 0, 1));
		writer.start();
		// The 2 s join timeout turns a blocked write into a failed assertion instead of a hung
		// test.
		writer.join(2000);
		assertFalse(writer.isAlive());

		// When the platform reports an error for the minimum buffer size, the core reports itself
		// not ready.
		ShadowAudioTrack.setMinBufferSize(AudioTrack.ERROR_BAD_VALUE);
		assertFalse(new AudioPlayCore(16000, 1, 2).isReady());
	}

	@Test
	public void barsAndTimesFollowTheirArithmetic() throws Exception {
		PlayRig rig = PlayRig.start(null);
		PlayControlFragment fragment = (PlayControlFragment) rig.host.activity.getFragmentManager().findFragmentByTag("frag");
		List<String> calls = new ArrayList<>();
		// The proxy records each call's name and arguments and returns false, 0, 0L or null, so
		// the fragment's service calls can be compared as text without a real player.
		PlayControlFragment.playerService = (IMavenService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IMavenService.class }, (proxy, method, args) -> {
					calls.add(method.getName() + (args == null ? "" : java.util.Arrays.toString(args)));
					Class<?> type = method.getReturnType();
					return type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null;
				});
		// position reports: time texts and the bar's share of the duration, in long arithmetic
		long[][] reports = { { 30000, 120000, 25 }, { 1_000_000_000L, 2_000_000_000L, 50 } };
		for (long[] r : reports) {
			Bundle data = new Bundle();
			data.putLong("now", r[0]);
			data.putLong("max", r[1]);
			Message msg = Message.obtain(fragment.refreshHandler, 100);
			msg.setData(data);
			fragment.refreshHandler.handleMessage(msg);
			assertEquals(r[2], fragment.playSeekBar.getProgress());
		}
		// 1e9 ms = 1,000,000 s = 277 h 46 min 40 s; hours are not capped.
		assertEquals("277:46:40 555:33:20", fragment.currentTimeText.getText() + " " + fragment.totalTimeText.getText());
		// seeking: duration / max * progress, only when the user moves the bar
		SeekChangeListener listener = new SeekChangeListener(fragment);
		fragment.duration = 120000;
		calls.clear();
		// Progress 25 of 100 over 120000 ms gives seekTo(30000); the second change is not from the
		// user, so it makes no call.
		listener.onProgressChanged(fragment.playSeekBar, 25, true);
		listener.onProgressChanged(fragment.playSeekBar, 40, false);
		fragment.speedSeekBar.setProgress(0);
		fragment.speedSeekBar.setProgress(15);
		fragment.nsSeekBar.setProgress(15);
		// Speed bar 0 sends 50 and 15 sends 200; the noise bar's 15 sends 22.
		assertEquals("[seekTo[30000], setSpeed[50, true], setSpeed[200, true], setNoiseGain[22]]", calls.toString());
		assertEquals("00:30", fragment.currentTimeText.getText().toString());
		// a drag on the bar's strip: width / 100 px a step, 0..100
		View strip = new View(rig.host.app);
		// A 500 px strip gives 5 px a step: 237 / 5 = 47.4 is cut to 47, 700 is clamped to 100,
		// and -30 to 0.
		strip.layout(0, 0, 500, 20);
		PositionTouchListener touch = new PositionTouchListener(fragment);
		for (float[] t : new float[][] { { 237, 47 }, { 700, 100 }, { -30, 0 } }) {
			touch.onTouch(strip, MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, t[0], 5, 0));
			assertEquals((int) t[1], fragment.playSeekBar.getProgress());
		}
	}

	@Test
	public void formatDurationPrintsMinutesOrHours() {
		assertEquals("00:00", FormatUtil.formatDuration(0, 999, false));
		assertEquals("01:05", FormatUtil.formatDuration(0, 65000, false));
		assertEquals("59:59", FormatUtil.formatDuration(0, 3599000, false));
		assertEquals("1:02:05", FormatUtil.formatDuration(0, 3725000, false));
		// With the flag set, the second value decides the padding: against 754000 ms, 65000 prints
		// "01:05", against 300000 ms, "1:05"; and 5400000 ms prints as 90 minutes, not "1:30:00".
		assertEquals("01:05", FormatUtil.formatDuration(65000, 754000, true));
		assertEquals("1:05", FormatUtil.formatDuration(65000, 300000, true));
		assertEquals("90:00", FormatUtil.formatDuration(5400000, 600000, true));
	}
}
