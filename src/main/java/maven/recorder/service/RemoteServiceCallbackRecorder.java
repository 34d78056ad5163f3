package maven.recorder.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The transaction codes are 1 for elapsed, 2 for level and 3 for record state. This is not the
 * order in which the methods are declared.
 */
public interface RemoteServiceCallbackRecorder extends IInterface {
    void onElapsedChanged(long value) throws RemoteException;

    void onRecordStateChanged(int state) throws RemoteException;

    void onLevelChanged(int level) throws RemoteException;
}
