package maven.recorder.jnis;

public class MavenRecorderNS {
	/* Static Init */
	static {
		System.loadLibrary("MavenRecorderNS");
	}
	
	/* Init NS Module
	 * */
	public native static void 	Init();
	/* Process Sampling for NS
	 * asDocData는 디코딩된 데이터로 short array형태입니다.
	 * */
	public native static int 	Process(short[] asDocData, int iScale);
	
	/* Set NS Mode Properties */
	public native static int 	SetMode(int lParamType);
	
	/* Set NS Gain Properties */
	public native static int 	SetNSGain(int lParamType);
	
	/* Set NS Zeta Threshold Properties */
	public native static int 	SetNSZetaThreshold(int lParamType);
	
	/* Set NS Zeta Flatness Properties */
	public native static int 	SetNSZetaFlatness(int lParamType);
	
	/* Set NS RT60ms Properties */
	public native static int 	SetNSRT60ms(int lParamType);
	
	/* Set Pams Properties */
	public native static int 	SetPAMS(int LParamType, int LParamValue);
	
	/* Set Content Properties */
	public native static int 	SetContentProperty(int lParamType, int lParamValue);

	/* NS 설정값들을 적용하고 각 호출의 결과를 배열로 반환한다. */
	public static int[] applyNsSettings(final int gain, final int th, final int flatness, final int time){
		// All four setters always run, in this order. A failure code from one does not stop the
		// others.
		final int setNsGain = SetNSGain(gain);
		final int setNsZetaThreshold = SetNSZetaThreshold(th);
		final int setNsZetaFlatness = SetNSZetaFlatness(flatness);
		final int setNsRT60Ms = SetNSRT60ms(time);
		
		// The results keep the parameter order: gain, threshold, flatness, RT60. Callers must
		// check each entry themselves.
		return new int[] {setNsGain, setNsZetaThreshold, setNsZetaFlatness, setNsRT60Ms};
	}
}
