/*
 * Opens the homepage address through an ACTION_VIEW intent, started from the info activity given
 * at construction.
 */
package maven.recorder.info;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Open Homepage URL
 */
class HomepageClickListener implements View.OnClickListener {

    final ActivityInfo activity;

    HomepageClickListener(ActivityInfo info) {
        super();
        activity = info;
    }

    @Override
    public void onClick(View v) {

        Uri homepageUri = Uri.parse("https://homepage.example/");
        Intent intent = new Intent(Intent.ACTION_VIEW, homepageUri);
        // Throws ActivityNotFoundException if no installed app can view the address.
        activity.startActivity(intent);
    }
}
