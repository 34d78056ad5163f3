package maven.recorder.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Sending side of the playback listener. Both calls are one-way and never carry a reply.
 */
class RemoteServiceCallbackPlayerProxy implements RemoteServiceCallbackPlayer {
    private IBinder remote;

    RemoteServiceCallbackPlayerProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this.remote;
    }

    @Override // maven.recorder.service.RemoteServiceCallbackPlayer
    public void onPlayStateChanged(int state) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("maven.recorder.service.IRemoteServiceCallback_Player");
            obtain.writeInt(state);
            // The call is one-way, so the caller is not blocked while the listener handles the
            // state.
            this.remote.transact(1, obtain, null, IBinder.FLAG_ONEWAY);
        } finally {
            obtain.recycle();
        }
    }

    @Override // maven.recorder.service.RemoteServiceCallbackPlayer
    public void onPlaybackProgress(long positionMs, long durationMs) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("maven.recorder.service.IRemoteServiceCallback_Player");
            // Position first, then duration. The receiving stub reads them in this order.
            obtain.writeLong(positionMs);
            obtain.writeLong(durationMs);
            this.remote.transact(2, obtain, null, IBinder.FLAG_ONEWAY);
        } finally {
            obtain.recycle();
        }
    }
}
