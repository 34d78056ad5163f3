/*
 * Every public method maps to a fixed transaction code and delegates to one private helper chosen
 * by its result type. The call helper builds and sends the request and hands back the reply
 * parcel, which the typed helpers read once and recycle; callListener handles binder arguments
 * separately. Booleans travel as ints, 1 or 0 going out, and any nonzero value coming back reads
 * as true. Every call blocks until the service answers.
 */
package maven.recorder.service;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Sending side of IMavenService. Each call writes the interface token and its arguments in order,
 * sends the transaction code that RemoteServiceStub.onTransact reads, and reads the reply.
 */
class RemoteServiceProxy implements IMavenService {
    /**
     * Held for the life of the proxy; nothing checks whether the remote process is still alive, so
     * a dead binder surfaces as a RemoteException from transact.
     */
    private IBinder remote;

    RemoteServiceProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this.remote;
    }

    /** Sends the call and returns the reply, positioned after the exception header. */
    private Parcel call(int code, Object... args) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("maven.recorder.service.IRemoteService");
            // Arguments are written in the order given, and the stub must read them in the same
            // order. Example: setThreshold(5, true) writes the token, then 5, then 1. A value that
            // is neither Integer nor Boolean is cast to String, so any other type throws
            // ClassCastException, which the catch below handles.
            for (Object arg : args) {
                if (arg instanceof Integer) {
                    data.writeInt((Integer) arg);
                } else if (arg instanceof Boolean) {
                    data.writeInt((Boolean) arg ? 1 : 0);
                } else {
                    data.writeString((String) arg);
                }
            }
            // Flags 0 makes this a two-way call that waits for the service's reply.
            this.remote.transact(code, data, reply, 0);
            // Rethrows an exception the service wrote into the reply; on success it moves past the
            // header, so the next read is the return value.
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            // The reply is recycled here only on failure, because on success the caller owns it
            // and must recycle it; data is always recycled in finally.
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    private void callVoid(int code, Object... args) throws RemoteException {
        // A void method's reply holds nothing to read, so it is recycled at once.
        call(code, args).recycle();
    }

    /** A listener travels as its binder; a null listener as a null binder. */
    private void callListener(int code, IInterface listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("maven.recorder.service.IRemoteService");
            // Only the listener's binder crosses the process boundary; the stub must rebuild the
            // interface from it.
            data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            // Both parcels are recycled here because nothing is read from the reply beyond the
            // exception header.
            reply.recycle();
            data.recycle();
        }
    }

    private int callInt(int code, Object... args) throws RemoteException {
        Parcel reply = call(code, args);
        int result = reply.readInt();
        reply.recycle();
        return result;
    }

    private boolean callBoolean(int code, Object... args) throws RemoteException {
        // Example: a reply of 0 gives false, while 1 or any other nonzero value gives true.
        return callInt(code, args) != 0;
    }

    private long callLong(int code, Object... args) throws RemoteException {
        Parcel reply = call(code, args);
        long result = reply.readLong();
        reply.recycle();
        return result;
    }

    private String callString(int code, Object... args) throws RemoteException {
        Parcel reply = call(code, args);
        String result = reply.readString();
        reply.recycle();
        return result;
    }

    private int[] callIntArray(int code, Object... args) throws RemoteException {
        Parcel reply = call(code, args);
        // createIntArray returns null when the service wrote a null array, so callers of getLevels
        // must allow null.
        int[] result = reply.createIntArray();
        reply.recycle();
        return result;
    }

    private String[] callStringArray(int code, Object... args) throws RemoteException {
        Parcel reply = call(code, args);
        String[] result = reply.createStringArray();
        reply.recycle();
        return result;
    }

    @Override
    public int getSampleRateIndex() throws RemoteException {
        // Codes do not follow method order: getSampleRateIndex uses 46 while setSampleRateIndex
        // uses 50, so renumbering only one side breaks that pair.
        return callInt(46);
    }

    @Override
    public boolean syncRecordInfo() throws RemoteException {
        return callBoolean(52);
    }

    @Override
    public int getRecordFileCount() throws RemoteException {
        return callInt(53);
    }

    @Override
    public int getSortOrder() throws RemoteException {
        return callInt(58);
    }

    @Override
    public boolean initRecordFileIndex() throws RemoteException {
        return callBoolean(59);
    }

    @Override
    public boolean getCanPlayControl() throws RemoteException {
        return callBoolean(61);
    }

    @Override
    public int setThreshold(int step, boolean dirty) throws RemoteException {
        // Writes step, then dirty as 1 or 0, and returns the int the service sends back.
        return callInt(32, step, dirty);
    }

    @Override
    public void stopService() throws RemoteException {
        // No result is read, but an exception raised in the service is still rethrown here.
        callVoid(9);
    }

    @Override
    public void registerCallback(RemoteServiceCallback cb) throws RemoteException {
        // Register and unregister pairs use neighbouring codes: callback 1 and 2, recorder 3 and
        // 4, player 5 and 6, renderer 7 and 8.
        callListener(1, cb);
    }

    @Override
    public void registerPlayerListener(RemoteServiceCallbackPlayer cb) throws RemoteException {
        callListener(5, cb);
    }

    @Override
    public void registerRecorderListener(RemoteServiceCallbackRecorder cb) throws RemoteException {
        callListener(3, cb);
    }

    @Override
    public void registerRendererListener(RemoteServiceCallbackRenderer cb) throws RemoteException {
        callListener(7, cb);
    }

    @Override
    public boolean seekTo(int positionMs) throws RemoteException {
        return callBoolean(30, positionMs);
    }

    @Override
    public boolean openFile(String fname) throws RemoteException {
        // A null file name is written as a null string rather than rejected here.
        return callBoolean(20, fname);
    }

    @Override
    public boolean renderFile(String src, String dst) throws RemoteException {
        // Source is written before destination, and the stub reads them in that order.
        return callBoolean(41, src, dst);
    }

    @Override
    public boolean startRecording(boolean enabled) throws RemoteException {
        return callBoolean(10, enabled);
    }

    @Override
    public int setNoiseGain(int step) throws RemoteException {
        return callInt(39, step);
    }

    @Override
    public int setLevel(int level, boolean dirty) throws RemoteException {
        return callInt(33, level, dirty);
    }

    @Override
    public void initFileName(String suffix) throws RemoteException {
        // A null suffix is sent as a null string; the proxy does not substitute a default.
        callVoid(51, suffix);
    }

    @Override
    public void unregisterCallback(RemoteServiceCallback cb) throws RemoteException {
        callListener(2, cb);
    }

    @Override
    public void unregisterPlayerListener(RemoteServiceCallbackPlayer cb) throws RemoteException {
        callListener(6, cb);
    }

    @Override
    public void unregisterRecorderListener(RemoteServiceCallbackRecorder cb) throws RemoteException {
        callListener(4, cb);
    }

    @Override
    public void unregisterRendererListener(RemoteServiceCallbackRenderer cb) throws RemoteException {
        callListener(8, cb);
    }

    @Override
    public boolean resumeRecording() throws RemoteException {
        return callBoolean(11);
    }

    @Override
    public boolean setRecordNotifyEnabled(boolean enabled) throws RemoteException {
        return callBoolean(18, enabled);
    }

    @Override
    public int setSpeed(int speed, boolean dirty) throws RemoteException {
        return callInt(35, speed, dirty);
    }

    @Override
    public boolean pauseRecording() throws RemoteException {
        return callBoolean(12);
    }

    @Override
    public boolean setCallRecordControlTypeIndex(int index) throws RemoteException {
        return callBoolean(47, index);
    }

    @Override
    public boolean deleteFile(String fname) throws RemoteException {
        return callBoolean(55, fname);
    }

    @Override
    public boolean setRepeat(boolean repeat) throws RemoteException {
        return callBoolean(29, repeat);
    }

    @Override
    public void setNoiseSuppression(boolean enabled) throws RemoteException {
        callVoid(37, enabled);
    }

    @Override
    public boolean stopRecording() throws RemoteException {
        return callBoolean(13);
    }

    @Override
    public boolean setTypeIndex(int index) throws RemoteException {
        return callBoolean(48, index);
    }

    @Override
    public boolean removeFile(String fname) throws RemoteException {
        return callBoolean(56, fname);
    }

    @Override
    public int getRecordState() throws RemoteException {
        return callInt(14);
    }

    @Override
    public void setCanPlayControl(boolean enabled) throws RemoteException {
        // setCanPlayControl (60) and getCanPlayControl (61) form a pair, as do setSortOrder (57)
        // and getSortOrder (58).
        callVoid(60, enabled);
    }

    @Override
    public boolean setFormatIndex(int index) throws RemoteException {
        return callBoolean(49, index);
    }

    @Override
    public String getFileName() throws RemoteException {
        return callString(15);
    }

    @Override
    public boolean setSampleRateIndex(int index) throws RemoteException {
        return callBoolean(50, index);
    }

    @Override
    public String getFilePath() throws RemoteException {
        return callString(16);
    }

    @Override
    public String[] getRecordFileInfo(int index) throws RemoteException {
        // The index is sent as an int and the reply is read as a string array, which is null if
        // the service wrote null.
        return callStringArray(54, index);
    }

    @Override
    public String getSelectedFilePath() throws RemoteException {
        return callString(17);
    }

    @Override
    public void setSortOrder(int order) throws RemoteException {
        callVoid(57, order);
    }

    @Override
    public String getCurrentFileTitle() throws RemoteException {
        return callString(19);
    }

    @Override
    public boolean startPlayback() throws RemoteException {
        return callBoolean(21);
    }

    @Override
    public boolean pausePlayback() throws RemoteException {
        return callBoolean(22);
    }

    @Override
    public boolean stopPlayback() throws RemoteException {
        return callBoolean(23);
    }

    @Override
    public boolean skipToNext() throws RemoteException {
        return callBoolean(24);
    }

    @Override
    public boolean skipToPrevious() throws RemoteException {
        return callBoolean(25);
    }

    @Override
    public boolean releasePlayback() throws RemoteException {
        return callBoolean(26);
    }

    @Override
    public int getPlayState() throws RemoteException {
        return callInt(27);
    }

    @Override
    public boolean isRepeat() throws RemoteException {
        return callBoolean(28);
    }

    @Override
    public long getElapsedTime() throws RemoteException {
        // Only getElapsedTime reads a long reply, so the service must write eight bytes here; all
        // other numeric results are ints.
        return callLong(31);
    }

    @Override
    public int[] getLevels() throws RemoteException {
        return callIntArray(34);
    }

    @Override
    public int getSpeed() throws RemoteException {
        return callInt(36);
    }

    @Override
    public boolean isNoiseSuppression() throws RemoteException {
        return callBoolean(38);
    }

    @Override
    public int getNoiseGain() throws RemoteException {
        return callInt(40);
    }

    @Override
    public boolean stopRender() throws RemoteException {
        return callBoolean(42);
    }

    @Override
    public int getCallRecordControlType() throws RemoteException {
        return callInt(43);
    }

    @Override
    public int getTypeIndex() throws RemoteException {
        return callInt(44);
    }

    @Override
    public int getFormatIndex() throws RemoteException {
        // getFormatIndex (45) pairs with setFormatIndex (49), and getTypeIndex (44) pairs with
        // setTypeIndex (48).
        return callInt(45);
    }
}
