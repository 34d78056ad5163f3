package maven.recorder.info;

import android.view.View;

import maven.recorder.paid.R;

/**
 * LGPL licence toggle
 */
class LgplToggleListener implements View.OnClickListener {

    final ActivityInfo activity;

    LgplToggleListener(ActivityInfo info) {
        super();
        activity = info;
    }

    @Override
    public void onClick(View v) {
        // lgplExpanded tracks the LGPL text's visibility. The arrow image switches with it to show
        // the current state.
        if (activity.lgplExpanded == false) {
            activity.lgplText.setVisibility(View.VISIBLE);
            activity.lgplArrow.setImageResource(R.drawable.companyinfo_expand_on);
        } else {
            activity.lgplText.setVisibility(View.GONE);
            activity.lgplArrow.setImageResource(R.drawable.companyinfo_expand_off);
        }
        activity.lgplExpanded = !activity.lgplExpanded;
    }
}
