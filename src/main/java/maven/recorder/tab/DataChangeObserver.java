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
        // An empty list clears the list state and also leaves selection mode.
        if (this.fragment.listView.getCount() > 0) {
            SoundListFragment.setListState(this.fragment, true);
            return;
        }
        SoundListFragment.setListState(this.fragment, false);
        this.fragment.exitSelectionMode();
    }
}
