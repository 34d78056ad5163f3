/* Stand-in for the ad service's interstitial listener (stubs/): no ad ever loads, so nothing calls it. */
package com.google.android.gms.ads;

public class a_2 {
	public void c() {
	}
}
