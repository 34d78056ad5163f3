/* Stand-in for the ad service's request builder (stubs/): builds an empty request. */
package com.google.android.gms.ads;

public final class d {
	public static final class Request {
	}

	public Request a() {
		return new Request();
	}
}
