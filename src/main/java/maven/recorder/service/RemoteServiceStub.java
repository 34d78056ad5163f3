/*
 * Server side of the service interface: a Binder that decodes each incoming transaction code into
 * a call on the IMavenService methods a subclass implements, then writes the reply. Codes 1 to 8
 * register and unregister four kinds of listener, passing each received binder through the
 * matching callback stub's asInterface so that the implementation gets a typed listener. The other
 * codes carry recording, playback, level, noise, render, file-list and setting calls. Each
 * numbered code checks the interface token first and writes the no-exception header before any
 * result, which is the order the calling side must read them in.
 */
package maven.recorder.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteServiceStub extends Binder implements IMavenService {
    /**
     * A null binder gives null, and an IMavenService found by queryLocalInterface is returned as
     * is; otherwise the binder is wrapped in a new RemoteServiceProxy.
     */
    public static IMavenService asInterface(IBinder binder) {
        if (binder == null) {
        	return null;
        }
        IInterface iInterface = binder.queryLocalInterface("maven.recorder.service.IRemoteService");
        if (iInterface != null && (iInterface instanceof IMavenService)) {
            return (IMavenService) iInterface;
        }
        return new RemoteServiceProxy(binder);
    }

    public RemoteServiceStub() {
        // The descriptor attached here must equal the string each case enforces and the one
        // returned for INTERFACE_TRANSACTION. A mismatch would make queryLocalInterface miss this
        // object and enforceInterface reject calls.
        attachInterface(this, "maven.recorder.service.IRemoteService");
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Each case reads its arguments in parameter order, calls the implementation, writes the
        // no-exception header and then the result if there is one. Returning true tells Binder
        // that the code was handled.
        switch (code) {
            case 1:
                // enforceInterface throws SecurityException when the token the caller wrote
                // differs from the descriptor, so a parcel meant for another interface never
                // reaches the implementation.
                data.enforceInterface("maven.recorder.service.IRemoteService");
                // readStrongBinder may return null when the caller sent no listener, and
                // asInterface then passes null on. A binder from another process becomes a
                // RemoteServiceCallbackProxy, and a local stub is passed through unchanged.
                registerCallback(RemoteServiceCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 2:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                unregisterCallback(RemoteServiceCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 3:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                // The recorder stub's asInterface is used here, so the listener the implementation
                // receives sends elapsed, level and record state under recorder codes 1 to 3.
                registerRecorderListener(RemoteServiceCallbackRecorderStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 4:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                unregisterRecorderListener(RemoteServiceCallbackRecorderStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 5:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                registerPlayerListener(RemoteServiceCallbackPlayerStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 6:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                unregisterPlayerListener(RemoteServiceCallbackPlayerStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 7:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                // The renderer stub's asInterface is used, so a renderer listener from another
                // process arrives wrapped in RemoteServiceCallbackRendererProxy.
                registerRendererListener(RemoteServiceCallbackRendererStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 8:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                unregisterRendererListener(RemoteServiceCallbackRendererStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 9:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                stopService();
                reply.writeNoException();
                return true;
            case 10:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                // Booleans arrive as ints, and any nonzero value is true. The boolean result goes
                // back the same way, as 1 or 0, after the no-exception header.
                boolean _result = startRecording(data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            case 11:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                // Resume, pause and stop take no arguments. Each one sends back only a success
                // flag, as 1 or 0.
                boolean _result2 = resumeRecording();
                reply.writeNoException();
                reply.writeInt(_result2 ? 1 : 0);
                return true;
            case 12:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                boolean _result3 = pauseRecording();
                reply.writeNoException();
                reply.writeInt(_result3 ? 1 : 0);
                return true;
            case 13:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                boolean _result4 = stopRecording();
                reply.writeNoException();
                reply.writeInt(_result4 ? 1 : 0);
                return true;
            case 14:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                // The state value passes through as a raw int. This stub neither checks nor maps
                // it.
                int _result5 = getRecordState();
                reply.writeNoException();
                reply.writeInt(_result5);
                return true;
            case 15:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                // writeString accepts null, so an implementation with no current name can return
                // null and the caller reads null back.
                String _result6 = getFileName();
                reply.writeNoException();
                reply.writeString(_result6);
                return true;
            case 16:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                String _result7 = getFilePath();
                reply.writeNoException();
                reply.writeString(_result7);
                return true;
            case 17:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                String _result8 = getSelectedFilePath();
                reply.writeNoException();
                reply.writeString(_result8);
                return true;
            case 18:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                boolean _result9 = setRecordNotifyEnabled(data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(_result9 ? 1 : 0);
                return true;
            case 19:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                String _result10 = getCurrentFileTitle();
                reply.writeNoException();
                reply.writeString(_result10);
                return true;
            case 20:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                // The path is read as sent. A null string written by the caller reaches openFile
                // as null.
                boolean _result11 = openFile(data.readString());
                reply.writeNoException();
                reply.writeInt(_result11 ? 1 : 0);
                return true;
            case 21:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                // Codes 21 to 26 control playback with no arguments, and each sends back a success
                // flag as 1 or 0.
                boolean _result12 = startPlayback();
                reply.writeNoException();
                reply.writeInt(_result12 ? 1 : 0);
                return true;
            case 22:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                boolean _result13 = pausePlayback();
                reply.writeNoException();
                reply.writeInt(_result13 ? 1 : 0);
                return true;
            case 23:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                boolean _result14 = stopPlayback();
                reply.writeNoException();
                reply.writeInt(_result14 ? 1 : 0);
                return true;
            case 24:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                boolean _result15 = skipToNext();
                reply.writeNoException();
                reply.writeInt(_result15 ? 1 : 0);
                return true;
            case 25:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                boolean _result16 = skipToPrevious();
                reply.writeNoException();
                reply.writeInt(_result16 ? 1 : 0);
                return true;
            case 26:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                boolean _result17 = releasePlayback();
                reply.writeNoException();
                reply.writeInt(_result17 ? 1 : 0);
                return true;
            case 27:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                int _result18 = getPlayState();
                reply.writeNoException();
                reply.writeInt(_result18);
                return true;
            case 28:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                boolean _result19 = isRepeat();
                reply.writeNoException();
                reply.writeInt(_result19 ? 1 : 0);
                return true;
            case 29:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                // setRepeat reads its flag and returns a boolean outcome, and isRepeat under code
                // 28 reads the setting back.
                boolean _result20 = setRepeat(data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(_result20 ? 1 : 0);
                return true;
            case 30:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                // The seek target is a 32-bit int here, unlike the 64-bit long that getElapsedTime
                // returns under code 31.
                boolean _result21 = seekTo(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result21 ? 1 : 0);
                return true;
            case 31:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                long _result22 = getElapsedTime();
                reply.writeNoException();
                // This is the only long result in the interface, so the caller must read it with
                // readLong.
                reply.writeLong(_result22);
                return true;
            case 32:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                // Java evaluates arguments left to right, so the first int read becomes the first
                // parameter and the second, nonzero meaning true, becomes the flag. For example, a
                // caller writing 5 then 1 gets setThreshold(5, true).
                int _result23 = setThreshold(data.readInt(), data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(_result23);
                return true;
            case 33:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                // The layout is the same as for setThreshold: an int, then an int flag, and an int
                // result.
                int _result24 = setLevel(data.readInt(), data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(_result24);
                return true;
            case 34:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                int[] _result25 = getLevels();
                reply.writeNoException();
                // writeIntArray puts the element count before the elements and writes -1 for a
                // null array, which the reading side turns back into null.
                reply.writeIntArray(_result25);
                return true;
            case 35:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                // The speed uses the same int-then-flag layout and returns an int. getSpeed under
                // code 36 reads it back.
                int _result26 = setSpeed(data.readInt(), data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(_result26);
                return true;
            case 36:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                int _result27 = getSpeed();
                reply.writeNoException();
                reply.writeInt(_result27);
                return true;
            case 37:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                // setNoiseSuppression has no result, so the reply carries only the exception
                // header.
                setNoiseSuppression(data.readInt() != 0);
                reply.writeNoException();
                return true;
            case 38:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                // Noise suppression is set under code 37 and read back here as 1 or 0.
                boolean _result28 = isNoiseSuppression();
                reply.writeNoException();
                reply.writeInt(_result28 ? 1 : 0);
                return true;
            case 39:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                // The gain goes in as an int and an int comes back. getNoiseGain under code 40
                // returns the current value.
                int _result29 = setNoiseGain(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result29);
                return true;
            case 40:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                int _result30 = getNoiseGain();
                reply.writeNoException();
                reply.writeInt(_result30);
                return true;
            case 41:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                // The two strings are read in parameter order. The first one written becomes the
                // first argument of renderFile.
                boolean _result31 = renderFile(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(_result31 ? 1 : 0);
                return true;
            case 42:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                boolean _result32 = stopRender();
                reply.writeNoException();
                reply.writeInt(_result32 ? 1 : 0);
                return true;
            case 43:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                // Codes 43 to 46 are getters with an int result. Codes 47 to 50 are the matching
                // setters, each taking one int and returning a boolean as 1 or 0.
                int _result33 = getCallRecordControlType();
                reply.writeNoException();
                reply.writeInt(_result33);
                return true;
            case 44:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                int _result34 = getTypeIndex();
                reply.writeNoException();
                reply.writeInt(_result34);
                return true;
            case 45:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                int _result35 = getFormatIndex();
                reply.writeNoException();
                reply.writeInt(_result35);
                return true;
            case 46:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                int _result36 = getSampleRateIndex();
                reply.writeNoException();
                reply.writeInt(_result36);
                return true;
            case 47:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                boolean _result37 = setCallRecordControlTypeIndex(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result37 ? 1 : 0);
                return true;
            case 48:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                boolean _result38 = setTypeIndex(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result38 ? 1 : 0);
                return true;
            case 49:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                boolean _result39 = setFormatIndex(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result39 ? 1 : 0);
                return true;
            case 50:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                boolean _result40 = setSampleRateIndex(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result40 ? 1 : 0);
                return true;
            case 51:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                // The name is read with readString and may be null if the caller wrote null.
                // Nothing but the header follows in the reply.
                initFileName(data.readString());
                reply.writeNoException();
                return true;
            case 52:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                // syncRecordInfo and initRecordFileIndex under code 59 take no arguments and
                // report only success.
                boolean _result41 = syncRecordInfo();
                reply.writeNoException();
                reply.writeInt(_result41 ? 1 : 0);
                return true;
            case 53:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                // The count and the index that getRecordFileInfo takes are plain ints. This stub
                // does not compare the index with the count, so bounds are left to the
                // implementation.
                int _result42 = getRecordFileCount();
                reply.writeNoException();
                reply.writeInt(_result42);
                return true;
            case 54:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                String[] _result43 = getRecordFileInfo(data.readInt());
                reply.writeNoException();
                // writeStringArray also puts the length first and handles null, so the caller
                // receives the implementation's array element by element, or null.
                reply.writeStringArray(_result43);
                return true;
            case 55:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                // deleteFile and removeFile both take one string and return a boolean. On the wire
                // only the code, 55 or 56, tells them apart.
                boolean _result44 = deleteFile(data.readString());
                reply.writeNoException();
                reply.writeInt(_result44 ? 1 : 0);
                return true;
            case 56:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                boolean _result45 = removeFile(data.readString());
                reply.writeNoException();
                reply.writeInt(_result45 ? 1 : 0);
                return true;
            case 57:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                // setSortOrder returns nothing, and getSortOrder under code 58 hands the value
                // back as an int.
                setSortOrder(data.readInt());
                reply.writeNoException();
                return true;
            case 58:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                int _result46 = getSortOrder();
                reply.writeNoException();
                reply.writeInt(_result46);
                return true;
            case 59:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                boolean _result47 = initRecordFileIndex();
                reply.writeNoException();
                reply.writeInt(_result47 ? 1 : 0);
                return true;
            case 60:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                // Code 60 sets the flag from an int, nonzero meaning true, and code 61 returns it
                // as 1 or 0.
                setCanPlayControl(data.readInt() != 0);
                reply.writeNoException();
                return true;
            case 61:
                data.enforceInterface("maven.recorder.service.IRemoteService");
                boolean _result48 = getCanPlayControl();
                reply.writeNoException();
                reply.writeInt(_result48 ? 1 : 0);
                return true;
            // Answering with the descriptor lets a caller ask which interface this binder
            // implements. No token check is done because
            // this query carries no token.
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("maven.recorder.service.IRemoteService");
                return true;
            default:
                // Codes outside 1 to 61 go to Binder, which handles its own system codes and
                // returns false for the rest.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
