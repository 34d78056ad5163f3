package maven.recorder.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The transaction codes are 1 for elapsed, 2 for status and 3 for error. This is not the order in
 * which the methods are declared.
 */
public interface RemoteServiceCallbackRecorder extends IInterface {
    void onElapsedChanged(long value) throws RemoteException;

    void onErrorOccurred(int error) throws RemoteException;

    void onStatusChanged(int changed) throws RemoteException;
}
