/*
 * Receiving side of the playback listener: a Binder that unpacks incoming transactions into calls
 * on the abstract listener methods a subclass supplies. asInterface turns any IBinder into a
 * usable listener, and onTransact checks the descriptor token before reading arguments.
 * RemoteServiceCallbackPlayerProxy writes the parcels this class reads, so both sides must agree
 * on the descriptor string and on codes 1 for state and 2 for progress.
 */
package maven.recorder.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteServiceCallbackPlayerStub extends Binder implements RemoteServiceCallbackPlayer {
    /**
     * A null binder gives null. A same-process stub found by queryLocalInterface is returned
     * directly, so its calls skip parceling. Any other binder is wrapped in a new proxy.
     */
    public static RemoteServiceCallbackPlayer asInterface(IBinder binder) {
        if (binder == null) {
        	return null;
        }
        IInterface iInterface = binder.queryLocalInterface("maven.recorder.service.IRemoteServiceCallback_Player");
        if (iInterface != null && (iInterface instanceof RemoteServiceCallbackPlayer)) {
            return (RemoteServiceCallbackPlayer) iInterface;
        }
        return new RemoteServiceCallbackPlayerProxy(binder);
    }

    public RemoteServiceCallbackPlayerStub() {
        // Attaching the descriptor is what lets queryLocalInterface in asInterface find this
        // object; without it even local callers would get a proxy.
        attachInterface(this, "maven.recorder.service.IRemoteServiceCallback_Player");
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface("maven.recorder.service.IRemoteServiceCallback_Player");
                // The state is a 32-bit int, matching the single writeInt on the sending side.
                onPlayStateChanged(data.readInt());
                return true;
            case 2:
                data.enforceInterface("maven.recorder.service.IRemoteServiceCallback_Player");
                // The position is read before the duration, in the same order the proxy writes
                // them. Reversing either side would invert the range.
                onPlaybackProgress(data.readLong(), data.readLong());
                return true;
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("maven.recorder.service.IRemoteServiceCallback_Player");
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
