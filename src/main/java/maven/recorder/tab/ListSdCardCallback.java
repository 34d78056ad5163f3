package maven.recorder.tab;

import android.util.Log;

import maven.recorder.service.RemoteServiceCallbackStub;

class ListSdCardCallback extends RemoteServiceCallbackStub {
    final SoundListFragment fragment;

    ListSdCardCallback(SoundListFragment soundListFragment) {
        this.fragment = soundListFragment;
    }

    @Override
    public void onRecordingStateChanged(boolean isForeground) {
        Log.i("TTTT", "callBack_SDcardState:" + isForeground);
        // Playback is paused when the flag is false. A true flag is only logged.
        if (!isForeground) {
            this.fragment.pausePlayback();
        }
    }
}
