package maven.recorder.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Level listener that receives peak, low and power as three ints in one one-way transaction.
 */
public interface RemoteServiceCallbackRenderer extends IInterface {
    void onRenderUpdate(int peak, int low, int power) throws RemoteException;
}
