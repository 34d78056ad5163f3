/*
 * Declares three static native calls that take an output path with audio format, short sample
 * arrays, or nothing.
 */
package maven.recorder.jnis;

public class FFmpegEncoder {
	public native static int codecPioneer(String outputPath, int bitRate, int sampleRate, int channelCount);
	
	public native static int codecReleaser();
	
	public native static int audioFrameWriteToFile(short[] content);
	
	static {
		System.loadLibrary("MavenEnDecoder");
	}
}
