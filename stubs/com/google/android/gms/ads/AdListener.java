/* Stand-in for the ad service's banner listener (stubs/): no ad ever loads, so nothing calls it. */
package com.google.android.gms.ads;

public class AdListener {
	public void a() {
	}
}
