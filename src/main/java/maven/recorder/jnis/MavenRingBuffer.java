/*
 * Native ring buffer of short samples, with calls to push samples, pop them, and check how many
 * are available or still needed.
 */
package maven.recorder.jnis;

public class MavenRingBuffer {
	static {
		System.loadLibrary("MavenEnDecoder");
	}
	
	/**
	 * clear runs before init, so the native buffer is emptied before it is sized to defVal items.
	 */
	public MavenRingBuffer(int defVal) {
		clear();
		init(defVal);
	}
	
	public native int init(int items);
	public native int clear();
	public native int pushShortSamples(short[] datas, int minputOffset, int inputSize);
	public native int popShortSamples(int inSizeOfItem, short[] audioDatas, int inOffsetOfItems, int audioDatasLength);
	public native int canPopSamples(int rSizeOfItem);
	public native int needSamples(int rSizeOfItem);
	
}
