package maven.recorder.jnis;

public class MavenRecorderEQ {
	
	/* Static Init */
	static {
		// Loaded when the class is first used. Init and the other calls throw UnsatisfiedLinkError
		// if the library is missing.
		System.loadLibrary("MavenRecorderEQ");
	}
	
	/* Init EQ Module
	 * */
	public native static void 	Init();
	/* Process Sampling for EQ
	 * asDocData는 디코딩된 데이터로 short array형태입니다.
	 * */
	public native static int 	Process(short[] asDocData, int iScale);
	
	/* Set EQ Mode Properties */
	public native static int 	SetMode(int lParamType, int lParamValue);
	
	/* Set Content Properties */
	public native static int 	SetContentProperty(int lParamType, int lParamValue);
	
}
