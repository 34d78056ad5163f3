/*
 * Positive button of the delete dialog: it deletes whatever is in the list fragment's selection,
 * the counterpart of DialogCancelListener, which only clears it.
 */
package maven.recorder.tab;

import android.content.DialogInterface;

class DialogOkListener implements DialogInterface.OnClickListener {
    final SoundListFragment fragment;

    DialogOkListener(SoundListFragment soundListFragment) {
        this.fragment = soundListFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.deleteSelected();
    }
}
