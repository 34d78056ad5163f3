package maven.recorder.jnis;

/* MavenRecorderPSC
 * Audio데이터에 Speed 변경 효과를 적용하기 위한 Native Class이다.
 * */

public class MavenRecorderPSC {
	/* Static Init */
	static {
		System.loadLibrary("MavenRecorderPSC");
	}
	
	public native 		static short		Init(
			final int iSampleRate, 			/* 현재 디코딩된 데이터의 Sample-Per-Sec */
			final short asChannelUnit, 		/* 현재 디코딩된 데이터의 Channel 수 */
			final short avSampleSizeInBits 	/* Sample의 인코딩 Bit값 */
	);
	
	public native 		static short 		SetSpeed(short AVSPEED);

	public native 		static void		Process(
			final short[] in,
			final int inOffset,
			final int inCount,
			
			final short[] out,
			final int outOffset,
			final int outCount				
	);
	
	/**
	 * Starts equal to getDefaultFrameSize() and is shared by every caller, because the field is
	 * static.
	 */
	private static int MAVEN_GOT_OPTIMIZED_SIZE = 1024;
	
	public static int getDefaultFrameSize() {
		return 1024;
	}
	
	/**
	 * No bounds check. Any int, including zero or a negative value, is stored and returned by
	 * getFrameSize.
	 */
	public static void setFrameSize(final int size) {
		MAVEN_GOT_OPTIMIZED_SIZE = size;
	}
	
	/**
	 * Fixed at twice the default frame size and not affected by setFrameSize.
	 */
	public static int getLargeFrameSize() {
		return 2048;
	}
	
	/* setFrameSize로 설정된 값을 반환한다. */
	public static int getFrameSize() {
		return MAVEN_GOT_OPTIMIZED_SIZE;
	}
}
