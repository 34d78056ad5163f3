package maven.recorder.tab;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final SoundListFragment fragment;

    DialogCancelListener(SoundListFragment soundListFragment) {
        this.fragment = soundListFragment;
    }

    /**
     * Does nothing, so cancelling deletes no items.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
