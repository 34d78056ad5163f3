package maven.recorder.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Render listener that receives state, position and duration as three ints in one one-way
 * transaction.
 */
public interface RemoteServiceCallbackRenderer extends IInterface {
    void onRenderUpdate(int state, int position, int duration) throws RemoteException;
}
