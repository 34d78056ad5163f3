package maven.recorder.util;

public class SampleSizeCalc {
	// doubles the factor while the reduced value stays even and at least 1024, then returns half of it (at least 1)
	public static int computeSampleSize(int sampleCount){
		
		int working=sampleCount;
		int sampleSize=1;

		// Example: 4096 halves three times to 512, giving factor 8, so 4 is returned.
		while((working%2==0)&&(working>=1024)){
			working/=2;	
			sampleSize*=2;
		}
		
		if(sampleSize/2>0)
			sampleSize/=2;
		else
			sampleSize=1;
		
		return sampleSize;
	}
	
	
	
}
