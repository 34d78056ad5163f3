/*
 * Starts the support mail flow by having the info activity look for a send target whose name
 * contains "mail".
 */
package maven.recorder.info;

import android.view.View;

/**
 * Send mail to support
 */
class SupportMailClickListener implements View.OnClickListener {

    final ActivityInfo activity;

    SupportMailClickListener(ActivityInfo info) {
        super();
        activity = info;
    }

    @Override
    public void onClick(View v) {
        activity.sendFeedback("mail");
    }
}
