/*
 * Checking the license toggle shows the license details and top-aligns the info parent; unchecking
 * re-centres the parent and hides the details.
 */
package maven.recorder.info;

import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

/**
 * Licenses toggle
 */
class LicenseToggleListener implements CompoundButton.OnCheckedChangeListener {

    final ActivityInfo activity;

    LicenseToggleListener(ActivityInfo info) {
        super();
        activity = info;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (checked) {
            // An open version detail has already left the parent top-aligned, so this branch only
            // closes that detail and clears its flag.
            if (activity.versionExpanded) {
                activity.versionDetailText.setVisibility(View.GONE);
                activity.versionExpanded = !activity.versionExpanded;
            } else {
                activity.infoParent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP));
            }
            activity.licenseDetails.setVisibility(View.VISIBLE);
            activity.marginImage.setVisibility(View.GONE);
        } else {
            activity.infoParent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            activity.licenseDetails.setVisibility(View.GONE);
            // INVISIBLE keeps the margin image's space, unlike GONE in the checked branch.
            activity.marginImage.setVisibility(View.INVISIBLE);
        }
        // Flipped on every change rather than set from checked.
        activity.licenseExpanded = !activity.licenseExpanded;
    }
}
