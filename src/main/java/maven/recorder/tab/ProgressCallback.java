/*
 * Player callback that turns each service event into a Message for the fragment's refreshHandler,
 * using the codes PlaybackHandler handles: 321 with the play state in arg1, and 100 with position
 * and duration in a Bundle. Going through the handler means the views are touched on that
 * handler's thread, not on the thread that delivers the callback.
 */
package maven.recorder.tab;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import maven.recorder.service.RemoteServiceCallbackPlayerStub;

class ProgressCallback extends RemoteServiceCallbackPlayerStub {
    final PlayControlFragment fragment;

    ProgressCallback(PlayControlFragment playControlFragment) {
        this.fragment = playControlFragment;
    }

    @Override
    public void onPlayStateChanged(int state) {
        // For state 1, stopRecording is called only when getRecordState() is 2 or 3. A
        // RemoteException is printed and the message is still sent.
        if (state == 1 && PlayControlFragment.playerService != null) {
            try {
                int count = PlayControlFragment.playerService.getRecordState();
                if (count == 2 || count == 3) {
                    PlayControlFragment.playerService.stopRecording();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Message msg = new Message();
        msg.what = 321;
        msg.arg1 = state;
        this.fragment.refreshHandler.sendMessage(msg);
    }

    @Override
    public void onPlaybackProgress(long positionMs, long durationMs) {
        Bundle bundle = new Bundle();
        // The keys "now" and "max" must match what PlaybackHandler.updateTimeDisplay reads back.
        bundle.putLong("now", positionMs);
        bundle.putLong("max", durationMs);
        Message msg = new Message();
        msg.what = 100;
        msg.setData(bundle);
        this.fragment.refreshHandler.sendMessage(msg);
    }
}
