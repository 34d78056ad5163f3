/*
 * Recorder callback that RecorderFragment registers with the service. Each event goes to the
 * fragment's uiHandler as a Message: what 1 with the level in arg1, what 0 with the elapsed time
 * in a Bundle under "duration", and what 2 with the record state in arg1, so the views change on
 * the handler's thread.
 */
package maven.recorder.tab;

import android.os.Bundle;
import android.os.Message;

import maven.recorder.service.RemoteServiceCallbackRecorderStub;

class RecorderServiceCallback extends RemoteServiceCallbackRecorderStub {
    final RecorderFragment fragment;

    RecorderServiceCallback(RecorderFragment recorderFragment) {
        this.fragment = recorderFragment;
    }

    @Override
    public void onLevelChanged(int level) {
        Message message = new Message();
        message.what = 1;
        message.arg1 = level;
        this.fragment.uiHandler.sendMessage(message);
    }

    @Override
    public void onElapsedChanged(long time) {
        Bundle bundle = new Bundle();
        // TimerHandler reads this key back when it handles what 0.
        bundle.putLong("duration", time);
        Message message = new Message();
        message.what = 0;
        message.setData(bundle);
        this.fragment.uiHandler.sendMessage(message);
    }

    @Override
    public void onRecordStateChanged(int state) {
        Message message = new Message();
        message.what = 2;
        // The state reaches TimerHandler as arg1 of what 2, where it is compared with lastState.
        message.arg1 = state;
        this.fragment.uiHandler.sendMessage(message);
    }
}
