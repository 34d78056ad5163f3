/*
 * Shows an information screen with the app version, a homepage link, a support-mail action and
 * collapsible license texts. onCreate inflates the layout, stores its views in package-visible
 * fields and hides every detail section. It then gives each clickable view a listener that holds
 * this activity. Those listeners read and change the shared views and expanded flags directly, so
 * the fields must be set before any click arrives. sendFeedback finds a send target by name and
 * opens a chooser for it.
 */
package maven.recorder.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.List;

import maven.recorder.paid.R;

public class ActivityInfo extends Activity {

	ImageView logo;
	TextView versionText, homepageText, supportMailText,versionDetailText;
	LinearLayout apache2Panel, lgplPanel;
	ImageView apache2Arrow,lgplArrow,marginImage;
	TextView apache2Text, lgplText;
	FrameLayout infoParent;
	ToggleButton licenseToggle;
	LinearLayout licenseDetails;
	/**
	 * versionExpanded is flipped by both the version and license listeners, which use it to keep
	 * the version detail and the license details from staying open together.
	 */
	boolean versionExpanded = false, licenseExpanded = false;
	// expanded states of the Apache2 and LGPL sections
	boolean apache2Expanded = false, lgplExpanded = false;

	/**
	 * If the package manager cannot find this app's own package, the version falls back to "?.??"
	 * instead of failing.
	 */
	private String getAppVersion(Context context){
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		String version;
		try {
			version = packageManager.getPackageInfo(packageName, 0).versionName;
		} catch (NameNotFoundException e) {
			version = "?.??";
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Asks the package manager for every activity that can handle a send intent and takes the
	 * first whose package or class name, lowercased, contains key. That target gets the recipient,
	 * a subject made of the app tag and version data, and an empty body, and the intent is bound
	 * to its package. When nothing handles the intent or nothing matches, it returns without
	 * showing anything.
	 */
	void sendFeedback(String key) {
		// get Version
		String data = null;
		PackageInfo myInfo = null;

		try {
			myInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		// For versionCode 12 and versionName "1.2" this gives "12 1.2 " plus the package name;
		// without package info it is empty.
		if (myInfo != null) {
			data = myInfo.versionCode + " " + myInfo.versionName + " " + myInfo.packageName;
		} else {
			data = "";
		}
		String[] receiver = { "feedback@mail.example" };

		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("image/jpeg");
//		Returns a List containing an entry for each Activity that can handle the Intent.
		final List<ResolveInfo> activities = getPackageManager().queryIntentActivities(send, 0);
		boolean intentCompleted = false;

		if (!activities.isEmpty()) {
			for (ResolveInfo packageInfo : activities) {
				// Only the candidate names are lowercased, so key has to be lower case to match.
				if (packageInfo.activityInfo.packageName.toLowerCase().contains(key)
					|| packageInfo.activityInfo.name.toLowerCase().contains(key)) {
					send.putExtra(Intent.EXTRA_EMAIL, receiver);
					send.putExtra(Intent.EXTRA_SUBJECT, "[MavenRecorder] " + data);
					send.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(""));
					send.setPackage(packageInfo.activityInfo.packageName);

					intentCompleted = true;
					break;
				}
			}
		} else
			return;

		if (intentCompleted == false)
			return;

		startActivity(Intent.createChooser(send, "Select"));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as window features cannot be requested once content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_information);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);


		logo = (ImageView) findViewById(R.id.ivInfoActivityLogo);
		versionText = (TextView) findViewById(R.id.llVersionInfo);
		versionText.setText(getResources().getString(R.string.info_version)+getAppVersion(this));
		licenseToggle = (ToggleButton) findViewById(R.id.llLicenseInfo);

		homepageText = (TextView) findViewById(R.id.llHomepage);
		supportMailText = (TextView) findViewById(R.id.llSupportMail);
		licenseDetails = (LinearLayout) findViewById(R.id.llLicenseDetails);
		apache2Panel = (LinearLayout) findViewById(R.id.llLicenseDetailApache2);
		lgplPanel = (LinearLayout) findViewById(R.id.llLicenseDetailLGPL);

		apache2Arrow = (ImageView) findViewById(R.id.btnLicenseInfoApache2);
		lgplArrow = (ImageView) findViewById(R.id.btnLicenseInfoLGPL);
		marginImage = (ImageView) findViewById(R.id.llmarginImage);
		//resizing layout
		infoParent = (FrameLayout) findViewById(R.id.llInfoparent);
		licenseDetails.setVisibility(View.GONE);

		versionDetailText = (TextView) findViewById(R.id.tvVersion);
		versionDetailText.setVisibility(View.GONE);
	
        apache2Text = (TextView) findViewById(R.id.tvLicenseApache2);
        apache2Text.setVisibility(View.GONE);
        lgplText = (TextView) findViewById(R.id.tvLicenseLGPL);
        lgplText.setVisibility(View.GONE);

        // Listeners are attached only after every field they touch has been assigned.
        versionText.setOnClickListener(new VersionToggleListener(this));
        licenseToggle.setOnCheckedChangeListener(new LicenseToggleListener(this));
        apache2Panel.setOnClickListener(new Apache2ToggleListener(this));
        lgplPanel.setOnClickListener(new LgplToggleListener(this));
        homepageText.setOnClickListener(new HomepageClickListener(this));
        supportMailText.setOnClickListener(new SupportMailClickListener(this));

	}
}
