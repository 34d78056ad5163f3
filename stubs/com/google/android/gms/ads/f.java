/* Stand-in for the ad service's interstitial (stubs/): never loaded, so it never shows. */
package com.google.android.gms.ads;

public class f {
	public void a(a_2 listener) {
	}

	public boolean a() {
		return false;
	}

	public void b() {
	}
}
