package maven.recorder.ads;

import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;

/**
 * Hides the given image view when the overridden callback runs.
 */
public class AdVisibilityListener extends AdListener {

	// Image view that is hidden when the ad callback fires
	private ImageView iv;

	public AdVisibilityListener(ImageView layout) {
		this.iv = layout;
	}

	@Override
	public void a() {
		super.a();
		iv.setVisibility(View.GONE);
	}
}
