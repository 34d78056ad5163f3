package maven.recorder.jnis;

/* FFmpeg 기반 렌더러 설정용 클래스.
 * */

public class FFmpegRenderer {
	/* Static Init */
	static {
		System.loadLibrary("MavenRecorderFFmpeg_Renderer");
	}
	
	/* 파일 크기와 비트레이트로 재생시간을 계산한다. 비트레이트가 0이면 0을 반환한다. */
	public int computeDuration() {
		// Stays 0 whenever the division throws.
		int nDuration = 0;
		
		try {
			// Integer math: bytes times 8 gives bits, divided by the bit rate and truncated. For
			// example, 1,000,000 * 8 / 128000 = 62. A zero bit rate throws ArithmeticException,
			// which is caught so 0 is returned. The product is taken in long, so large files
			// don't overflow.
			nDuration = (int) (getFileSize() * 8L / getBitRate());
		} catch (ArithmeticException ex) { }
		
		return nDuration;
	}

	/* 작업에 필요한 내부 자원들을 초기화한다.
	 * */
	public native int 		initDecoder();
	/* 작업에 필요한 내부 자원들을 할당해제한다.
	 * */
	public native int 		codecReleaser();
	public native int 		codecPioneer(String outputPath, int bitRate, int sampleRate, int channelCount);
	public native int 		audioFrameWriteToFile(short[] content);
	/* Path를 이용해 오디오소스를 설정한다.
	 * */
	public native int 		setDataSource(String oPath);
	/* 현재 Decode에 사용되는 Source의 크기를 반환한다.
	 * */
	public native int 		getFileSize();
	/* 현재 DataSource의 재생 시간을 반환한다.
	 * */
	public native long 		getDurationOfAPI();
	/* 현재 재생 위치를 반환한다.
	 * */
	public native int 		getCurrentPosition();
	
	public native int		getDecodedShortBuffer(short[] msDocData, int nInHowManyItemsDidYouWant); 
	public native int 		getFrameSize();
	public native int 		getFrequency();
	public native int 		getBitRate();
	public native int 		getChannels();
	public native String	getCodecName();
}
