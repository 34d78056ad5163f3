/*
 * Storage-state callback that RecorderFragment registers with the service; it only logs whether
 * storage is mounted and changes nothing on screen.
 */
package maven.recorder.tab;

import maven.recorder.service.RemoteServiceCallbackStub;
import maven.recorder.util.RecorderLog;

class RecorderSdCardCallback extends RemoteServiceCallbackStub {
    final RecorderFragment fragment;

    RecorderSdCardCallback(RecorderFragment recorderFragment) {
        this.fragment = recorderFragment;
    }

    @Override
    public void onStorageStateChanged(boolean mounted) {
        RecorderLog.info("ActivityRecorder:callBack_SDcardState:" + mounted);
    }
}
