/* Stand-in for the ad service's interstitial ad (stubs/): never loads an ad. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd extends f {
	public InterstitialAd(Context context) {
	}

	public void a(String adUnitId) {
	}

	public void a(d.Request request) {
	}
}
