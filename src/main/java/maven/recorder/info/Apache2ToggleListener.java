package maven.recorder.info;

import android.view.View;

import maven.recorder.paid.R;

/**
 * Apache2 licence toggle
 */
class Apache2ToggleListener implements View.OnClickListener {

    final ActivityInfo activity;

    Apache2ToggleListener(ActivityInfo info) {
        super();
        activity = info;
    }

    @Override
    public void onClick(View v) {
        // apache2Expanded tracks the Apache2 text's visibility. The arrow image switches with it to
        // show the current state.
        if (activity.apache2Expanded == false) {
            activity.apache2Text.setVisibility(View.VISIBLE);
            activity.apache2Arrow.setImageResource(R.drawable.companyinfo_expand_on);
        } else {
            activity.apache2Text.setVisibility(View.GONE);
            activity.apache2Arrow.setImageResource(R.drawable.companyinfo_expand_off);
        }
        activity.apache2Expanded = !activity.apache2Expanded;
    }
}
