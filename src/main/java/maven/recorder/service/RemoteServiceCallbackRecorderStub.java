/*
 * Receiving side of the recorder listener. asInterface hands back a local stub when one is
 * registered in this process, and otherwise wraps the binder in
 * RemoteServiceCallbackRecorderProxy. onTransact checks the descriptor token and dispatches codes
 * 1, 2 and 3 to the elapsed, level and record-state methods. Subclasses supply those three
 * methods, and the stub only unpacks arguments in the order the proxy wrote them.
 */
package maven.recorder.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteServiceCallbackRecorderStub extends Binder implements RemoteServiceCallbackRecorder {
    public static RemoteServiceCallbackRecorder asInterface(IBinder binder) {
        if (binder == null) {
        	return null;
        }
        IInterface iInterface = binder.queryLocalInterface("maven.recorder.service.IRemoteServiceCallback_Recorder");
        if (iInterface != null && (iInterface instanceof RemoteServiceCallbackRecorder)) {
            return (RemoteServiceCallbackRecorder) iInterface;
        }
        return new RemoteServiceCallbackRecorderProxy(binder);
    }

    public RemoteServiceCallbackRecorderStub() {
        // Attaching the descriptor makes queryLocalInterface return this object, so in-process
        // callers skip parceling.
        attachInterface(this, "maven.recorder.service.IRemoteServiceCallback_Recorder");
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface("maven.recorder.service.IRemoteServiceCallback_Recorder");
                // Elapsed is read as a 64-bit long, matching writeLong on the sending side;
                // reading an int here would consume only half of it.
                onElapsedChanged(data.readLong());
                return true;
            case 2:
                data.enforceInterface("maven.recorder.service.IRemoteServiceCallback_Recorder");
                // Code 2 is the level and code 3 the record state, matching the sending side.
                // Swapping these cases would report levels as record states.
                onLevelChanged(data.readInt());
                return true;
            case 3:
                data.enforceInterface("maven.recorder.service.IRemoteServiceCallback_Recorder");
                onRecordStateChanged(data.readInt());
                return true;
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("maven.recorder.service.IRemoteServiceCallback_Recorder");
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
