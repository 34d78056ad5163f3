package maven.recorder.info;

import android.view.View;

import maven.recorder.paid.R;

/**
 * LGPL licence toggle
 */
class LglToggleListener implements View.OnClickListener {

    final ActivityInfo activity;

    LglToggleListener(ActivityInfo info) {
        super();
        activity = info;
    }

    @Override
    public void onClick(View v) {
        // extraFlagTwo tracks the LGPL text's visibility. The arrow image switches with it to show
        // the current state.
        if (activity.extraFlagTwo == false) {
            activity.lgplText.setVisibility(View.VISIBLE);
            activity.lgplArrow.setImageResource(R.drawable.companyinfo_expand_on);
        } else {
            activity.lgplText.setVisibility(View.GONE);
            activity.lgplArrow.setImageResource(R.drawable.companyinfo_expand_off);
        }
        activity.extraFlagTwo = !activity.extraFlagTwo;
    }
}
