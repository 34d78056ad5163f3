/*
 * Receives the broadcasts RecorderFragment.onCreate registers it for. A save-path change re-reads
 * the path from preferences, keeping the current one as default; a widget broadcast from the
 * service always ends in refreshUi; the service-started broadcast, when the fragment is not yet
 * bound, takes RecorderMainActivity.service and does the same hookup as onResume, with the file
 * index and play control set before the callbacks are registered.
 */
package maven.recorder.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import maven.recorder.paid.RecorderMainActivity;

class RecorderReceiver extends BroadcastReceiver {
    final RecorderFragment fragment;

    RecorderReceiver(RecorderFragment recorderFragment) {
        this.fragment = recorderFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("maven.recorder.setting_SAVE_PATH_CHANGE".equals(action)) {
            this.fragment.savePath = this.fragment.prefs.getString("save_path", this.fragment.savePath);
        } else if ("maven.recorder.widget.RECEIVE_FROM_SERVICE".equals(action)) {
            switch (intent.getIntExtra("state", -1)) {
                case 2:
                    this.fragment.prefs.edit();
                    intent.getStringExtra("lastRecordedFileTitle");
                    break;
            }
            // Runs for any state value, including -1 when the extra is missing.
            this.fragment.refreshUi();
        } else if ("maven.recorder.main.SERVICE_STARTED".equals(action) && !this.fragment.serviceBound) {
            RecorderFragment.remoteService = RecorderMainActivity.service;
            this.fragment.initRecordFileIndex();
            this.fragment.disablePlayControl();
            this.fragment.registerServiceCallbacks();
            this.fragment.refreshUi();
            // Setting serviceBound keeps a repeated broadcast or the next onResume from
            // registering again.
            this.fragment.serviceBound = true;
        }
    }
}
