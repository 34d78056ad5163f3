/*
 * Receiving side of the storage-state listener. onTransact verifies the descriptor and turns code
 * 1 into a call on the subclass's onStorageStateChanged. asInterface returns either the local stub
 * or a RemoteServiceCallbackProxy wrapping a binder from elsewhere.
 */
package maven.recorder.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of the recording-state listener. Subclasses implement onStorageStateChanged.
 */
public abstract class RemoteServiceCallbackStub extends Binder implements RemoteServiceCallback {
    /**
     * A null binder yields null. The instanceof check keeps a local object of another type,
     * registered under the same descriptor, from being cast.
     */
    public static RemoteServiceCallback asInterface(IBinder binder) {
        if (binder == null) {
        	return null;
        }
        IInterface iInterface = binder.queryLocalInterface("maven.recorder.service.IRemoteServiceCallback");
        if (iInterface != null && (iInterface instanceof RemoteServiceCallback)) {
            return (RemoteServiceCallback) iInterface;
        }
        return new RemoteServiceCallbackProxy(binder);
    }

    public RemoteServiceCallbackStub() {
        attachInterface(this, "maven.recorder.service.IRemoteServiceCallback");
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface("maven.recorder.service.IRemoteServiceCallback");
                // Any nonzero int counts as mounted, so a sender writing 1 or 0 maps exactly to
                // true and false.
                onStorageStateChanged(data.readInt() != 0);
                return true;
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("maven.recorder.service.IRemoteServiceCallback");
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
