/*
 * Subclass of a_2 whose c override runs the inherited c and then calls the activity's loadAds
 * again.
 */
package maven.recorder.paid;

import com.google.android.gms.ads.a_2;

class AdLoadListener extends a_2 {
	
	/* Delegate super Object */
	final RecorderMainActivity activity;
	
	AdLoadListener(RecorderMainActivity activity) {
		this.activity = activity;
	}
	
	@Override public void c() {
		super.c();
		
		activity.loadAds();
	}
}
