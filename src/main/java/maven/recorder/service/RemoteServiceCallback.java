package maven.recorder.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Listener for recording-state changes, delivered as one-way transaction code 1.
 */
public interface RemoteServiceCallback extends IInterface {
    void onRecordingStateChanged(boolean isRecording) throws RemoteException;
}
