/*
 * Keeps the list fragment's action buttons in step with its list: after each adapter data change
 * they are enabled if any row remains.
 */
package maven.recorder.tab;

import android.database.DataSetObserver;

class DataChangeObserver extends DataSetObserver {
    final SoundListFragment fragment;

    DataChangeObserver(SoundListFragment soundListFragment) {
        this.fragment = soundListFragment;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        if (this.fragment.listView.getCount() > 0) {
            this.fragment.setActionButtonsEnabled(true);
            return;
        }
        // An empty list also leaves selection mode, since nothing is left to select.
        this.fragment.setActionButtonsEnabled(false);
        this.fragment.exitSelectionMode();
    }
}
