package maven.recorder.jnis;

public class FFmpegEncoder {
	/**
	 * Every method is static and there are no fields, so all callers share one native encoder
	 * state.
	 */
	public native static int codecPioneer(String oUri, int channel, int freqInHz, int bitPerSec);
	
	public native static int codecReleaser();
	
	public native static int audioFrameWriteToFile(short[] content);
	
	static {
		System.loadLibrary("MavenEnDecoder");
	}
}
