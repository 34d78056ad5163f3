/* Stand-in for the ad service's banner view (stubs/): an empty view that never loads an ad. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public void setAdListener(AdListener listener) {
	}

	public void setAdSize(AdSize size) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void a(d.Request request) {
	}

	public void a() {
	}

	public void destroy() {
	}
}
