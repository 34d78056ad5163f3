/* Stand-in for the ad service's banner sizes (stubs/). */
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize g = new AdSize();
}
