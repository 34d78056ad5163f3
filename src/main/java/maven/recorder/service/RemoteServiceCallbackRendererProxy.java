/*
 * Client side of the renderer callback: onRenderUpdate writes the interface token, then state,
 * position and duration, and sends code 1 one-way with no reply parcel, so the caller does not
 * wait.
 */
package maven.recorder.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class RemoteServiceCallbackRendererProxy implements RemoteServiceCallbackRenderer {

    private IBinder binder;

    RemoteServiceCallbackRendererProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onRenderUpdate(int state, int position, int duration) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("maven.recorder.service.IRemoteServiceCallback_Renderer");
            data.writeInt(state);
            data.writeInt(position);
            data.writeInt(duration);
            binder.transact(1, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            // Recycled in finally so the parcel goes back to the pool even when transact throws.
            data.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }
}
