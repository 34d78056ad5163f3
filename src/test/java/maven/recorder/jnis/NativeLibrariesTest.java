/*
 * Drives the native codec, speed, noise and ring-buffer code through their Java wrappers, on sine
 * tones and seeded noise made here. Results are measured by zero crossings and RMS. encode writes
 * a tone with FFmpegEncoder, and the first test reads it back with FFmpegDecoder and
 * FFmpegRenderer.
 */
package maven.recorder.jnis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The native libraries, through the Java classes that load them, on tones made here. */
public class NativeLibrariesTest {
	private static short[] tone(double hz, int rate, int count, double amplitude) {
		short[] samples = new short[count];
		for (int i = 0; i < count; i++)
			samples[i] = (short) (amplitude * Math.sin(2 * Math.PI * hz * i / rate));
		return samples;
	}

	/** Frequency from zero crossings, in Hz. */
	private static double frequency(short[] samples, int from, int to, int rate) {
		// Counts upward crossings, one per cycle. 1024 samples of 440 Hz at 16000 Hz hold 28.16
		// cycles, so 28 crossings give 28 × 16000 / 1024 = 437.5 Hz.
		int crossings = 0;
		for (int i = from + 1; i < to; i++)
			if (samples[i - 1] < 0 && samples[i] >= 0)
				crossings++;
		return crossings * (double) rate / (to - from);
	}

	private static double rms(short[] samples, int from, int to) {
		double sum = 0;
		for (int i = from; i < to; i++)
			sum += (double) samples[i] * samples[i];
		return Math.sqrt(sum / (to - from));
	}

	private static File encode(String ext, int rate, int seconds) throws Exception {
		File file = new File(Files.createTempDirectory("enc").toFile(), "tone." + ext);
		// Returns the number of samples each write takes. WAV is given rate × 16 bit/s (16-bit
		// mono) and MP3 a fixed 128000.
		int frame = FFmpegEncoder.codecPioneer(file.getPath(), ext.equals("WAV") ? rate * 16 : 128000, rate, 1);
		assertTrue(frame > 0);
		short[] all = tone(440, rate, rate * seconds, 10000);
		// Only whole frames are written, so up to one frame short of three seconds reaches the
		// file; the tolerances below allow for that.
		for (int at = 0; at + frame <= all.length; at += frame) {
			short[] page = new short[frame];
			System.arraycopy(all, at, page, 0, frame);
			assertTrue(FFmpegEncoder.audioFrameWriteToFile(page) >= 0);
		}
		FFmpegEncoder.codecReleaser();
		return file;
	}

	@Test
	public void toneEncodedToWavAndMp3DecodesBackAndSeeks() throws Exception {
		for (String ext : new String[] { "WAV", "MP3" }) {
			File file = encode(ext, 22050, 3);
			FFmpegDecoder decoder = new FFmpegDecoder();
			assertEquals(0, decoder.initDecoder());
			assertTrue(decoder.setDataSource(file.getPath()) >= 0);
			assertEquals(22050, decoder.getFrequency());
			assertEquals(1, decoder.getChannels());
			assertEquals(3000, decoder.getDuration(), 120);

			short[] buffer = new short[4096];
			double firstHz = 0;
			long decoded = 0;
			int bytes;
			// -2 ends the stream and other negative returns add nothing. The return is in bytes,
			// halved for 16-bit samples.
			while ((bytes = decoder.getDecodedShortBuffer(buffer)) != -2) {
				decoded += Math.max(bytes, 0) / 2;
				if (firstHz == 0 && bytes >= 1024)
					firstHz = frequency(buffer, 0, bytes / 2, 22050);
			}
			// 3 s at 22050 Hz is 66150 samples, allowed 2205 either way.
			assertEquals(3 * 22050, decoded, 22050 / 10);
			assertEquals(440, firstHz, 25);

			assertTrue(decoder.seekTo(1500) >= 0);
			assertTrue(decoder.getDecodedShortBuffer(buffer) > 0);
			assertEquals(1500, decoder.getCurrentPosition(), 100);

			FFmpegRenderer info = new FFmpegRenderer();
			info.initDecoder();
			assertTrue(info.setDataSource(file.getPath()) >= 0);
			assertEquals(file.length(), info.getFileSize());
			assertEquals(3000, info.getDurationOfAPI() / 1000, 120);
			info.codecReleaser();
		}
	}

	@Test
	public void speedChangeAsksForTheRightInputAndKeepsThePitch() {
		// At speed 0 the wrapper asks for about as many input samples as it gives out, and a block
		// passes through unchanged, as sample 500 shows.
		assertEquals(1024, MavenRecorderPSC.SetSpeed((short) 0), 2);
		MavenRecorderPSC.Init(16000, (short) 1, (short) 1024);
		short[] in = tone(440, 16000, 1024, 8000);
		short[] out = new short[1024];
		MavenRecorderPSC.Process(in, 0, 1024, out, 0, 1024);
		assertEquals(in[500], out[500]);

		// Speed 100 asks for about 2048 input samples per 1024 out. In this test Init follows each
		// SetSpeed.
		int need = MavenRecorderPSC.SetSpeed((short) 100);
		assertEquals(2048, need, 16);
		MavenRecorderPSC.Init(16000, (short) 1, (short) 1024);
		short[] source = tone(440, 16000, need * 30, 8000);
		short[] block = new short[need];
		for (int i = 0; i < 30; i++) {
			System.arraycopy(source, i * need, block, 0, need);
			MavenRecorderPSC.Process(block, 0, need, out, 0, 1024);
		}
		assertEquals(440, frequency(out, 0, 1024, 16000), 40);
		// Speed is held through static calls, so it is set back to 0 for later tests in the same
		// JVM.
		MavenRecorderPSC.SetSpeed((short) 0);
	}

	@Test
	public void noiseSuppressionLowersNoiseAndEqLevelFollowsInput() {
		java.util.Random random = new java.util.Random(1);
		short[] noise = new short[16000];
		for (int i = 0; i < noise.length; i++)
			noise[i] = (short) (random.nextGaussian() * 1500);
		MavenRecorderNS.Init();
		MavenRecorderNS.SetContentProperty(16000, 0);
		MavenRecorderNS.SetPAMS(0, 0);
		MavenRecorderNS.SetMode(1);
		MavenRecorderNS.applyNsSettings(22, 20, 4, 304);
		short[] page = new short[1024];
		double before = 0, after = 0;
		// Noise is processed in place, page by page. before and after end up holding only the last
		// page's RMS, which must fall below half.
		for (int at = 0; at + 1024 <= noise.length; at += 1024) {
			System.arraycopy(noise, at, page, 0, 1024);
			before = rms(page, 0, 1024);
			MavenRecorderNS.Process(page, 1024);
			after = rms(page, 0, 1024);
		}
		assertTrue(after < before / 2);
		MavenRecorderNS.SetMode(0);

		MavenRecorderEQ.Init();
		MavenRecorderEQ.SetContentProperty(16000, 1);
		MavenRecorderEQ.SetMode(0, 0);
		short[] quiet = tone(440, 16000, 1024, 500);
		short[] loud = tone(440, 16000, 1024, 15000);
		int quietLevel = MavenRecorderEQ.Process(quiet, 1024);
		assertTrue(MavenRecorderEQ.Process(loud, 1024) > quietLevel);
		// Process returns a level that rises with the input. In this mode it leaves the samples
		// untouched, so quiet[100] still matches a freshly made tone.
		assertEquals(tone(440, 16000, 1024, 500)[100], quiet[100]);
	}

	@Test
	public void ringBufferRefusesPushPastRoomAndPopPastContent() {
		MavenRingBuffer ring = new MavenRingBuffer(16);
		short[] chunk = new short[4096];
		int pushed = 0;
		while (ring.pushShortSamples(chunk, 0, chunk.length) >= 0)
			pushed += chunk.length;
		assertTrue(pushed >= 8192);
		assertTrue(ring.canPopSamples(pushed) > 0);
		assertTrue(ring.needSamples(pushed) <= 0);
		short[] out = new short[pushed];
		assertTrue(ring.popShortSamples(pushed, out, 0, out.length) >= 0);
		// Once everything is popped, one more sample is refused and the buffer reports that it
		// needs samples.
		assertTrue(ring.popShortSamples(1, out, 0, out.length) < 0);
		assertTrue(ring.needSamples(1) > 0);
	}
}
