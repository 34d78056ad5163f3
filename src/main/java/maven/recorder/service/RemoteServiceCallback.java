package maven.recorder.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Listener for storage-state changes, delivered as one-way transaction code 1.
 */
public interface RemoteServiceCallback extends IInterface {
    void onStorageStateChanged(boolean mounted) throws RemoteException;
}
