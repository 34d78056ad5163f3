/*
 * Sending side of the storage-state listener: it wraps an IBinder and turns onStorageStateChanged
 * into a one-way transaction with code 1, which RemoteServiceCallbackStub decodes.
 */
package maven.recorder.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class RemoteServiceCallbackProxy implements RemoteServiceCallback {
    private IBinder remote;

    RemoteServiceCallbackProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this.remote;
    }

    @Override // maven.recorder.service.RemoteServiceCallback
    public void onStorageStateChanged(boolean mounted) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("maven.recorder.service.IRemoteServiceCallback");
            // Booleans travel as ints, 1 for true and 0 for false; the stub treats any nonzero
            // value as true.
            obtain.writeInt(mounted ? 1 : 0);
            // FLAG_ONEWAY makes the call one-way: transact returns without waiting, and no reply
            // parcel is passed.
            this.remote.transact(1, obtain, null, IBinder.FLAG_ONEWAY);
        } finally {
            obtain.recycle();
        }
    }
}
