/*
 * Handles two broadcasts for the play control fragment. A play request stores the broadcast file
 * path, loads that track, and then either tells the host through hostCallback.onValue(2) or, when
 * the loaded metadata is not valid, forgets the saved last-played path and shows a caution toast.
 * The service-started broadcast hooks the fragment up to the shared player service once,
 * registering its player callback and syncing with the service.
 */
package maven.recorder.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.widget.Toast;

import maven.recorder.paid.R;
import maven.recorder.paid.RecorderMainActivity;

class PlayRequestReceiver extends BroadcastReceiver {
    final PlayControlFragment fragment;

    PlayRequestReceiver(PlayControlFragment playControlFragment) {
        this.fragment = playControlFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("maven.recorder.tab.ListFragment.playThisItem")) {
            this.fragment.lastPlayedFilePath = intent.getStringExtra("filePath");
            this.fragment.loadTrack();
            // The branch follows metadataValid as it stands after loadTrack returns.
            if (this.fragment.metadataValid) {
                this.fragment.hostCallback.onValue(2);
            } else {
                // Removing the stored key keeps the rejected path from remaining the remembered
                // last-played file.
                SharedPreferences.Editor editor = this.fragment.preferences.edit();
                editor.remove("lastPlayedFilePath");
                editor.commit();
                // One Toast is kept and only its text reset, so repeated failures reuse a single
                // toast instead of creating new ones.
                if (this.fragment.cautionToast == null) {
                    this.fragment.cautionToast = Toast.makeText(PlayControlFragment.hostContext, R.string.toast_caution_play_sound, Toast.LENGTH_SHORT);
                } else {
                    this.fragment.cautionToast.setText(R.string.toast_caution_play_sound);
                }
                this.fragment.cautionToast.show();
            }
        } else if ("maven.recorder.main.SERVICE_STARTED".equals(action) && !this.fragment.serviceBound) {
            // serviceBound guards this branch so the callback is registered once. The flag is set
            // even when registerPlayerListener throws.
            PlayControlFragment.playerService = RecorderMainActivity.service;
            try {
                PlayControlFragment.playerService.registerPlayerListener(this.fragment.serviceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // syncWithService runs even when the registration above threw.
            this.fragment.syncWithService();
            this.fragment.serviceBound = true;
        }
    }
}
