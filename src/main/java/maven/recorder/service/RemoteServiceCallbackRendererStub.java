package maven.recorder.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of the renderer listener.
 */
public abstract class RemoteServiceCallbackRendererStub extends Binder implements RemoteServiceCallbackRenderer {
    public RemoteServiceCallbackRendererStub() {
        attachInterface(this, "maven.recorder.service.IRemoteServiceCallback_Renderer");
    }

    public static RemoteServiceCallbackRenderer asInterface(IBinder binder) {
        if (binder == null) {
        	return null;
        }
        IInterface iInterface = binder.queryLocalInterface("maven.recorder.service.IRemoteServiceCallback_Renderer");
        if (iInterface != null && (iInterface instanceof RemoteServiceCallbackRenderer)) {
            return (RemoteServiceCallbackRenderer) iInterface;
        }
        // If no local object is registered under this descriptor, the binder is wrapped in
        // RemoteServiceCallbackRendererProxy.
        return new RemoteServiceCallbackRendererProxy(binder);
    }

    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface("maven.recorder.service.IRemoteServiceCallback_Renderer");
                // The three ints are read in parameter order: state, then position, then duration.
                // The sender must write them in that order.
                onRenderUpdate(data.readInt(), data.readInt(), data.readInt());
                return true;
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("maven.recorder.service.IRemoteServiceCallback_Renderer");
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
