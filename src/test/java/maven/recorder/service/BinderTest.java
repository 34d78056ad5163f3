/*
 * Checks the binder path that outside callers use: RemoteServiceProxy marshals each IMavenService
 * call through transact, and RemoteServiceStub.onTransact unmarshals it and calls the
 * implementation. The first test runs setter, getter and render calls against the live service and
 * follows the render's progress through a listener. The second test wraps the Recording stub in
 * the proxy and uses reflection to call every declared method with typed arguments. It then checks
 * that the stub saw the same method name and arguments and that its fixed result came back. wav
 * builds source audio for this test and for RenderTest.
 */
package maven.recorder.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import maven.recorder.Host;
import maven.recorder.paid.RecorderMainActivity;
import maven.recorder.settings.SettingsJobsTest;
import maven.recorder.settings.RecorderSettings;

/**
 * The binder for other callers: RemoteServiceProxy over the service's binder, so every call goes
 * through transact and RemoteServiceStub.onTransact.
 */
@RunWith(RobolectricTestRunner.class)
public class BinderTest {
	/** A mono 16-bit WAV of a 440 Hz tone. */
	static File wav(File file, int rate, int seconds) throws Exception {
		// n samples at 16 bits take 2n bytes; for 16000 Hz and 3 s, n = 48000 and the file is 44 +
		// 96000 = 96044 bytes.
		int n = rate * seconds;
		ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
		// A 44-byte little-endian header: RIFF size 36 + 2n, a 16-byte fmt chunk with PCM format
		// 1, one channel, the rate, byte rate 2 × rate, block align 2 and 16 bits, then a data
		// chunk of 2n bytes.
		b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(rate).putInt(2 * rate).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(2 * n);
		// An amplitude of 8000 keeps the sine well inside the 16-bit range of ±32767.
		for (int i = 0; i < n; i++)
			b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(b.array());
		}
		return file;
	}

	@Test
	public void callsReachTheServiceAndRenameRendersAtTheSavedSpeed() throws Exception {
		Host host = SettingsJobsTest.start();
		// Wraps the service's own binder, so even within one process each call goes through
		// transact rather than a direct method call.
		IMavenService remote = new RemoteServiceProxy(RecorderMainActivity.serviceBinder);

		assertTrue(remote.setSampleRateIndex(3));
		assertEquals(3, remote.getSampleRateIndex());
		assertTrue(remote.setFormatIndex(1));
		assertEquals(1, remote.getFormatIndex());
		remote.setThreshold(-9, true);
		// The threshold just set shows up as the first entry of getLevels.
		assertEquals(-9, remote.getLevels()[0]);
		assertEquals(host.service.generateUniqueFileName()[0], remote.getFileName());

		File src = wav(new File(MavenService.savePath, "src.WAV"), 16000, 3);
		File dst = new File(MavenService.savePath, "dst.WAV");
		assertTrue(remote.syncRecordInfo());
		assertTrue(remote.openFile(src.getPath()));
		// The speed is set in the saved settings, not through the binder, so the render has to
		// take it from there.
		RecorderSettings.setPscSpeed(200, true);
		final List<int[]> updates = new ArrayList<>();
		// The listener crosses transact as a binder; asBinder returns the stub itself, so the
		// service calls back into this object.
		remote.registerRendererListener(new RemoteServiceCallbackRendererStub() {
			@Override public void onRenderUpdate(int state, int position, int duration) {
				// Updates arrive on another thread, so the list is guarded by its own lock both
				// here and in the polling loop.
				synchronized (updates) { updates.add(new int[] {state, position, duration}); }
			}
			@Override public IBinder asBinder() { return this; }
		});
		assertTrue(remote.renderFile(src.getPath(), dst.getPath()));
		int[] last = null;
		// Polls up to 200 × 50 ms = 10 s, until the last update carries state 4.
		for (int i = 0; i < 200 && (last == null || last[0] != 4); i++) {
			host.waitFor(50);
			synchronized (updates) { last = updates.isEmpty() ? null : updates.get(updates.size() - 1); }
		}
		assertArrayEquals(new int[] {4, 3000, 3}, last);
		// More than two updates shows that progress was reported between the start and the end.
		assertTrue(updates.size() > 2);
		// twice the speed: about half the samples of the source
		assertEquals(src.length() / 2.0, dst.length(), src.length() * 0.1);
	}

	@Test
	public void proxyAndStubAgreeOnEveryMethod() throws Exception {
		Recording stub = new Recording();
		IMavenService proxy = new RemoteServiceProxy(stub);
		for (Method m : IMavenService.class.getDeclaredMethods()) {
			Class<?>[] types = m.getParameterTypes();
			Object[] args = new Object[types.length];
			for (int j = 0; j < types.length; j++) {
				// Values follow position and type: an int at position 1 is 8, a boolean is true, a
				// String at position 0 is "s0"; any other type gets a listener() proxy.
				if (types[j] == int.class) args[j] = 7 + j;
				else if (types[j] == boolean.class) args[j] = true;
				else if (types[j] == String.class) args[j] = "s" + j;
				else args[j] = listener(types[j]);
			}
			// Cleared before each call, so a call that never reaches the stub leaves null and
			// fails the name check.
			stub.name = null;
			Object result = m.invoke(proxy, args);
			// rec records the name of the stub method actually run, so a proxy that sends the
			// wrong transaction code fails here.
			assertEquals(m.getName(), stub.name);
			assertEquals(m.getName(), args.length, stub.args.length);
			for (int j = 0; j < args.length; j++) {
				// Listeners are compared by binder, because the stub can receive a different
				// object that wraps the same binder.
				if (args[j] instanceof IInterface)
					assertEquals(m.getName(), ((IInterface) args[j]).asBinder(), ((IInterface) stub.args[j]).asBinder());
				else
					assertEquals(m.getName(), args[j], stub.args[j]);
			}
			Class<?> r = m.getReturnType();
			// Expected result by return type: 42, true, 1L << 40, "r", or null for void; the long
			// is beyond int range, so a value cut to 32 bits fails.
			Object expected = r == int.class ? 42 : r == boolean.class ? true : r == long.class ? L : r == String.class ? "r" : null;
			if (r == int[].class) assertArrayEquals(IA, (int[]) result);
			else if (r == String[].class) assertArrayEquals(SA, (String[]) result);
			else assertEquals(m.getName(), expected, result);
		}
	}

	static Object listener(Class<?> type) {
		IBinder binder = new Binder();
		// Every call on the proxy, asBinder included, answers the same Binder, so it can be sent
		// as a callback and compared afterwards.
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, method, a) -> binder);
	}

	/**
	 * 2^40 = 1099511627776, larger than any int.
	 */
	static final long L = 1L << 40;
	static final int[] IA = {4, 2};
	static final String[] SA = {"r", "s"};

	/** Records which method onTransact called and with what; answers a fixed value per type. */
	static class Recording extends RemoteServiceStub {
		String name;
		Object[] args;

		Object rec(Object result, Object... a) {
			// Frame 1 of the stack trace is the override that called rec, so name becomes that
			// method's name; rec must be called directly from the override.
			name = new Throwable().getStackTrace()[1].getMethodName();
			args = a;
			return result;
		}

		/**
		 * Each override passes its parameters to rec in declaration order and returns its type's
		 * fixed value.
		 */
		@Override public int getSampleRateIndex() { return (int) rec(42); }
		@Override public boolean syncRecordInfo() { return (boolean) rec(true); }
		@Override public int getRecordFileCount() { return (int) rec(42); }
		@Override public int getSortOrder() { return (int) rec(42); }
		@Override public boolean initRecordFileIndex() { return (boolean) rec(true); }
		@Override public boolean getCanPlayControl() { return (boolean) rec(true); }
		@Override public int setThreshold(int a, boolean b) { return (int) rec(42, a, b); }
		@Override public void stopService() { rec(null); }
		@Override public void registerCallback(RemoteServiceCallback a) { rec(null, a); }
		@Override public void registerPlayerListener(RemoteServiceCallbackPlayer a) { rec(null, a); }
		@Override public void registerRecorderListener(RemoteServiceCallbackRecorder a) { rec(null, a); }
		@Override public void registerRendererListener(RemoteServiceCallbackRenderer a) { rec(null, a); }
		@Override public boolean seekTo(int a) { return (boolean) rec(true, a); }
		@Override public boolean openFile(String a) { return (boolean) rec(true, a); }
		@Override public boolean renderFile(String a, String b) { return (boolean) rec(true, a, b); }
		@Override public boolean startRecording(boolean a) { return (boolean) rec(true, a); }
		@Override public int setNoiseGain(int a) { return (int) rec(42, a); }
		@Override public int setLevel(int a, boolean b) { return (int) rec(42, a, b); }
		@Override public void initFileName(String a) { rec(null, a); }
		@Override public void unregisterCallback(RemoteServiceCallback a) { rec(null, a); }
		@Override public void unregisterPlayerListener(RemoteServiceCallbackPlayer a) { rec(null, a); }
		@Override public void unregisterRecorderListener(RemoteServiceCallbackRecorder a) { rec(null, a); }
		@Override public void unregisterRendererListener(RemoteServiceCallbackRenderer a) { rec(null, a); }
		@Override public boolean resumeRecording() { return (boolean) rec(true); }
		@Override public boolean setRecordNotifyEnabled(boolean a) { return (boolean) rec(true, a); }
		@Override public int setSpeed(int a, boolean b) { return (int) rec(42, a, b); }
		@Override public boolean pauseRecording() { return (boolean) rec(true); }
		@Override public boolean setCallRecordControlTypeIndex(int a) { return (boolean) rec(true, a); }
		@Override public boolean deleteFile(String a) { return (boolean) rec(true, a); }
		@Override public boolean setRepeat(boolean a) { return (boolean) rec(true, a); }
		@Override public void setNoiseSuppression(boolean a) { rec(null, a); }
		@Override public boolean stopRecording() { return (boolean) rec(true); }
		@Override public boolean setTypeIndex(int a) { return (boolean) rec(true, a); }
		@Override public boolean removeFile(String a) { return (boolean) rec(true, a); }
		@Override public int getRecordState() { return (int) rec(42); }
		@Override public void setCanPlayControl(boolean a) { rec(null, a); }
		@Override public boolean setFormatIndex(int a) { return (boolean) rec(true, a); }
		@Override public String getFileName() { return (String) rec("r"); }
		@Override public boolean setSampleRateIndex(int a) { return (boolean) rec(true, a); }
		@Override public String getFilePath() { return (String) rec("r"); }
		@Override public String[] getRecordFileInfo(int a) { return (String[]) rec(SA, a); }
		@Override public String getSelectedFilePath() { return (String) rec("r"); }
		@Override public void setSortOrder(int a) { rec(null, a); }
		@Override public String getCurrentFileTitle() { return (String) rec("r"); }
		@Override public boolean startPlayback() { return (boolean) rec(true); }
		@Override public boolean pausePlayback() { return (boolean) rec(true); }
		@Override public boolean stopPlayback() { return (boolean) rec(true); }
		@Override public boolean skipToNext() { return (boolean) rec(true); }
		@Override public boolean skipToPrevious() { return (boolean) rec(true); }
		@Override public boolean releasePlayback() { return (boolean) rec(true); }
		@Override public int getPlayState() { return (int) rec(42); }
		@Override public boolean isRepeat() { return (boolean) rec(true); }
		@Override public long getElapsedTime() { return (long) rec(L); }
		@Override public int[] getLevels() { return (int[]) rec(IA); }
		@Override public int getSpeed() { return (int) rec(42); }
		@Override public boolean isNoiseSuppression() { return (boolean) rec(true); }
		@Override public int getNoiseGain() { return (int) rec(42); }
		@Override public boolean stopRender() { return (boolean) rec(true); }
		@Override public int getCallRecordControlType() { return (int) rec(42); }
		@Override public int getTypeIndex() { return (int) rec(42); }
		@Override public int getFormatIndex() { return (int) rec(42); }
	}
}
