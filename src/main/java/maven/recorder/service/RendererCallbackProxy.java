package maven.recorder.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class RendererCallbackProxy implements RemoteServiceCallbackRenderer {

    private IBinder binder;

    RendererCallbackProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onRenderUpdate(int first, int second, int third) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("maven.recorder.service.IRemoteServiceCallback_Renderer");
            data.writeInt(first);
            data.writeInt(second);
            data.writeInt(third);
            binder.transact(1, data, null, android.os.IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }
}
