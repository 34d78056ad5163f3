/*
 * Each click toggles the version detail text. While it is open, the info parent is top-aligned and
 * the margin image hidden; closing it re-centres the parent.
 */
package maven.recorder.info;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Version Text toggle
 */
class VersionToggleListener implements View.OnClickListener {

    final ActivityInfo activity;

    VersionToggleListener(ActivityInfo info) {
        super();
        activity = info;
    }

    @Override
    public void onClick(View v) {
        if (activity.versionExpanded == false) {
            // If the license toggle was checked, this fires LicenseToggleListener, which closes
            // the license details; the top gravity set next overrides its re-centring.
            activity.licenseToggle.setChecked(false);
            activity.infoParent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP));
            activity.versionDetailText.setVisibility(View.VISIBLE);
            activity.marginImage.setVisibility(View.GONE);
        } else {
            activity.infoParent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            activity.versionDetailText.setVisibility(View.GONE);
            activity.marginImage.setVisibility(View.INVISIBLE);
        }
        activity.versionExpanded = !activity.versionExpanded;
    }
}
