/*
 * Subclass of a_2 whose c override runs the inherited c and then ends the process with status 0.
 */
package maven.recorder.paid;

import com.google.android.gms.ads.a_2;

class AdExitListener extends a_2 {
	
	/* Delegate super Object */
	final RecorderMainActivity activity;
	
	AdExitListener(RecorderMainActivity activity) {
		this.activity = activity;
	}
	
	@Override public void c() {
		super.c();
		
		System.exit(0);
	}
}
