package maven.recorder.tab;

import android.util.Log;

import maven.recorder.service.RemoteServiceCallbackStub;

class ListSdCardCallback extends RemoteServiceCallbackStub {
    final SoundListFragment fragment;

    ListSdCardCallback(SoundListFragment soundListFragment) {
        this.fragment = soundListFragment;
    }

    @Override
    public void onStorageStateChanged(boolean mounted) {
        Log.i("TTTT", "callBack_SDcardState:" + mounted);
        // The record info is synced when the flag is false. A true flag is only logged.
        if (!mounted) {
            this.fragment.syncRecordInfo();
        }
    }
}
