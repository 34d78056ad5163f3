/*
 * Builds the app's ad views: a banner AdView whose listener hides the given image view when its
 * callback a() fires, and an interstitial. Each gets its unit id and the value of new d().a().
 * isPaidVersion compares the package name.
 */
package maven.recorder.ads;

import android.content.Context;
import android.widget.ImageView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.d;

public class AdBuilder {
	public static AdView createBannerAd(Context context, ImageView ad_imageView) {
		AdView adView = new AdView(context);
		AdVisibilityListener listener = new AdVisibilityListener(ad_imageView);

		adView.setAdListener(listener);
		adView.setAdSize(AdSize.g);
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		adView.a(new d().a());

		return adView;
	}

	/**
	 * Exact comparison, unlike AppInfo's regex match anywhere in the name.
	 */
	public static boolean isPaidVersion(Context context) {
		return "maven.recorder.paid".equals(context.getPackageName());
	}

	public static InterstitialAd createInterstitialAd(Context context) {
		InterstitialAd interstitialAd = new InterstitialAd(context);

		interstitialAd.a("YOUR_INTERSTITIAL_AD_UNIT_ID");
		interstitialAd.a(new d().a());

		return interstitialAd;
	}
}
