package maven.recorder.tab;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;


import maven.recorder.Host;
import maven.recorder.HostSpeaker;
import maven.recorder.audio.PlaybackThread;
import maven.recorder.jnis.FFmpegEncoder;
import maven.recorder.paid.R;
import maven.recorder.paid.RecorderMainActivity;
import maven.recorder.service.IMavenService;
import maven.recorder.settings.RecorderSettings;

/** The play tab's test rig: tone files, the tab, and what the host's speaker was given. */
public class PlayRig {
	static PlayRig last;
	public Host host;
	public IMavenService binder;

	/** Writes a mono tone (hz 0: white noise) of the given amplitude with the app's encoder. */
	public static String tone(String name, int rate, double secs, double hz, int amp) {
		File dir = new File(Environment.getExternalStorageDirectory(), "MavenRecorder");
		dir.mkdirs();
		String path = new File(dir, name).getAbsolutePath();
		int frame = FFmpegEncoder.codecPioneer(path, name.endsWith("MP3") ? 128000 : rate * 16, rate, 1);
		short[] buf = new short[frame];
		java.util.Random random = new java.util.Random(1);
		for (long n = 0; n < rate * secs;) {
			for (int i = 0; i < frame; i++, n++)
				buf[i] = (short) (amp * (hz == 0 ? random.nextGaussian() / 3 : Math.sin(2 * Math.PI * hz * n / rate)));
			FFmpegEncoder.audioFrameWriteToFile(buf);
		}
		FFmpegEncoder.codecReleaser();
		return path;
	}

	/** A new process with the play tab open, showing lastPlayed when it is given. */
	public static PlayRig start(String lastPlayed) throws Exception {
		if (last != null)
			last.binder.releasePlayback(); // the last test's player stops with its process
		RecorderMainActivity.dataReady = false;
		RecorderMainActivity.bootFlag = false;
		PlaybackThread.lastPositionMs = 0;
		for (String ready : new String[] { "pscReady", "vmsnsReady", "pamsReady", "basicReady" }) {
			java.lang.reflect.Field f = RecorderSettings.class.getDeclaredField(ready);
			f.setAccessible(true);
			f.setBoolean(null, false); // settings are read again from the new process's files
		}
		synchronized (HostSpeaker.out) {
			HostSpeaker.out.clear();
		}
		PlayRig rig = new PlayRig();
		rig.host = Host.start();
		if (lastPlayed != null)
			PreferenceManager.getDefaultSharedPreferences(rig.host.app).edit().putString("lastPlayedFilePath", lastPlayed).commit();
		rig.binder = RecorderMainActivity.service;
		last = rig;
		rig.openTab();
		return rig;
	}

	public void openTab() throws Exception {
		host.activity.findViewById(R.id.tab_play).performClick();
		host.waitFor(200);
		View root = host.activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	public <T extends View> T view(int id) {
		return host.activity.findViewById(id);
	}

	public String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	public void click(int id) throws Exception {
		view(id).performClick();
		host.idle();
	}

	/** Touches a view at x (fraction of its width): down, then up after holdMs of the main thread's clock. */
	public void touch(int id, float x, long holdMs) throws Exception {
		View v = view(id);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x * v.getWidth(), v.getHeight() / 2f, 0));
		for (int i = 0; i < holdMs / 20; i++) { // the main thread's clock runs 1/3 of real time
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(60);
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMs, MotionEvent.ACTION_UP, x * v.getWidth(), v.getHeight() / 2f, 0));
		host.idle();
	}

	/** Drags on a view from x to toX (fractions of its width). */
	public void drag(int id, float x, float toX) throws Exception {
		View v = view(id);
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x * v.getWidth(), y, 0));
		for (float f = x; f <= toX; f += 0.1f)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, f * v.getWidth(), y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX * v.getWidth(), y, 0));
		host.idle();
	}

	/** Samples written to the speaker so far. */
	public static int written() {
		synchronized (HostSpeaker.out) {
			return HostSpeaker.out.size();
		}
	}

	public static short[] samples(int from, int to) {
		synchronized (HostSpeaker.out) {
			short[] s = new short[to - from];
			for (int i = from; i < to; i++) s[i - from] = HostSpeaker.out.get(i);
			return s;
		}
	}

	public void waitUntil(String what, long millis, BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
			host.waitFor(20);
		}
	}

	/** True when nothing is written for millis. */
	public boolean quiet(long millis) {
		int before = written();
		try {
			host.waitFor(millis);
		} catch (InterruptedException e) {
		}
		return written() == before;
	}

	public boolean stateIs(int state) {
		try {
			return binder.getPlayState() == state;
		} catch (android.os.RemoteException e) {
			throw new AssertionError(e);
		}
	}

	/** Stopped at the end of a track, with the player thread parked until the next command. */
	public boolean ended() {
		try {
			Thread player = (Thread) Host.field(Host.field(host.service, "audioPlayer"), "trackIsland");
			return stateIs(3) && player.getState() == Thread.State.WAITING;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public int state() throws Exception {
		return binder.getPlayState();
	}

	/** Root mean square of samples. */
	public static double rms(short[] s) {
		double sum = 0;
		for (short v : s) sum += (double) v * v;
		return Math.sqrt(sum / Math.max(1, s.length));
	}

	/** Frequency from zero crossings. */
	public static double hz(short[] s, int rate) {
		int crossings = 0;
		for (int i = 1; i < s.length; i++) if ((s[i - 1] < 0) != (s[i] < 0)) crossings++;
		return crossings * rate / 2.0 / s.length;
	}
}
