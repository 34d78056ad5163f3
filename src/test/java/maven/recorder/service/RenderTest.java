package maven.recorder.service;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import maven.recorder.Host;
import maven.recorder.paid.RecorderMainActivity;
import maven.recorder.settings.SettingsJobsTest;
import maven.recorder.tab.PlayRig;

/** A render through the binder in a new process, where no file was opened in the player. */
@RunWith(RobolectricTestRunner.class)
public class RenderTest {
	/** Root mean square of a WAV file's samples from byte 4000 on (past header and start-up). */
	static double rms(File wav) throws Exception {
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath()), 4000, (int) wav.length() - 4000);
		short[] s = new short[b.remaining() / 2];
		b.slice().order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
		return PlayRig.rms(s);
	}

	@Test
	public void renderBeforeAnyFileIsOpenedUsesTheNoiseSetting() throws Exception {
		Host host = SettingsJobsTest.start();
		IMavenService remote = new RemoteServiceProxy(RecorderMainActivity.serviceBinder);
		File src = BinderTest.wav(new File(MavenService.savePath, "tone.WAV"), 16000, 3);
		File dst = new File(MavenService.savePath, "suppressed.WAV");
		remote.setNoiseSuppression(true);
		remote.setNoiseGain(18);
		remote.setSpeed(100, true);
		assertTrue(remote.renderFile(src.getPath(), dst.getPath()));
		for (int i = 0; i < 200 && !Integer.valueOf(4).equals(Host.field(host.service.renderThread, "state")); i++)
			host.waitFor(50);
		assertTrue(dst.length() > src.length() / 2);
		assertTrue(rms(dst) + " of " + rms(src), rms(dst) < 0.85 * rms(src));
	}
}
