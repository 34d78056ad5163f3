package maven.recorder.tab;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final SoundListFragment fragment;

    DialogCancelListener(SoundListFragment soundListFragment) {
        this.fragment = soundListFragment;
    }

    /**
     * Deletes nothing. Outside selection mode the row was chosen from its options dialog alone, so
     * it is unselected again and the next delete does not take it along.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!this.fragment.selectionMode)
            this.fragment.selectedItems.clear();
    }
}
