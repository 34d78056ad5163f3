package maven.recorder.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Sending side of the recorder listener. Each method writes the token, one value and a one-way
 * transaction.
 */
class RemoteServiceCallbackRecorderProxy implements RemoteServiceCallbackRecorder {
    private IBinder remote;

    RemoteServiceCallbackRecorderProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this.remote;
    }

    @Override // maven.recorder.service.RemoteServiceCallbackRecorder
    public void onElapsedChanged(long value) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("maven.recorder.service.IRemoteServiceCallback_Recorder");
            obtain.writeLong(value);
            // Code 1 with FLAG_ONEWAY sends the elapsed value one-way, and no reply is expected.
            this.remote.transact(1, obtain, null, IBinder.FLAG_ONEWAY);
        } finally {
            obtain.recycle();
        }
    }

    @Override // maven.recorder.service.RemoteServiceCallbackRecorder
    public void onLevelChanged(int level) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("maven.recorder.service.IRemoteServiceCallback_Recorder");
            obtain.writeInt(level);
            // The level uses code 2, which the receiving stub dispatches to onLevelChanged.
            this.remote.transact(2, obtain, null, IBinder.FLAG_ONEWAY);
        } finally {
            obtain.recycle();
        }
    }

    @Override // maven.recorder.service.RemoteServiceCallbackRecorder
    public void onRecordStateChanged(int state) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("maven.recorder.service.IRemoteServiceCallback_Recorder");
            obtain.writeInt(state);
            // The record state uses code 3. The receiver must map this same number to
            // onRecordStateChanged.
            this.remote.transact(3, obtain, null, IBinder.FLAG_ONEWAY);
        } finally {
            obtain.recycle();
        }
    }
}
