package maven.recorder.jnis;

/**
 * Native hooks for the decoder. All state lives in the MavenEnDecoder library, which FFmpegEncoder
 * and MavenRingBuffer load as well.
 */
public class FFmpegDecoder {
	/* FFmpeg-based Audio Decoder Hooks
	 * 
	 *  각 Native함수 설명 아래 참고
	 * */
	
	static {
		// Runs once, at class initialisation. If the library cannot be found, an
		// UnsatisfiedLinkError is thrown before any method here can be called.
		System.loadLibrary("MavenEnDecoder");
	}
	
	/* 디코더를 초기화한다. */
	public native int initDecoder();
	
	/* 오디오 소스를 설정한다. */
	public native int setDataSource(String oPath);
	
	/* 재생 위치를 이동한다. */
	public native int seekTo(long millis);
	
	/* 파일의 전체 재생시간을 확인한다. */
	public native long getDuration();
	
	/* 현재의 재생 위치를 확인한다. */
	public native int getCurrentPosition();
	
	/* 디코딩된 데이터를 stBuffer에 복사한다. */
	public native int getDecodedShortBuffer(short[] stBuffer);
	
	public native int getFrequency();
	
	public native int getBytesPerSample();
	
	/* 재생에 필요한 샘플들의 비트레이트를 확인한다. */
	public native int getBitRate();
	
	/* 재생에 필요한 채널이 몇개 인지 알아낸다. */
	public native int getChannels();
	
	/* 재생에 필요한 코덱명을 알아낸다. */
	public native String getCodecName();
}
