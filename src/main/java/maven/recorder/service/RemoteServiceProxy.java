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
            for (Object arg : args) {
                if (arg instanceof Integer) {
                    data.writeInt((Integer) arg);
                } else if (arg instanceof Boolean) {
                    data.writeInt((Boolean) arg ? 1 : 0);
                } else {
                    data.writeString((String) arg);
                }
            }
            this.remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    private void callVoid(int code, Object... args) throws RemoteException {
        call(code, args).recycle();
    }

    /** A listener travels as its binder; a null listener as a null binder. */
    private void callListener(int code, IInterface listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("maven.recorder.service.IRemoteService");
            data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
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
    public int getDuration() throws RemoteException {
        return callInt(46);
    }

    @Override
    public boolean isPaused() throws RemoteException {
        return callBoolean(52);
    }

    @Override
    public int getVolume() throws RemoteException {
        return callInt(53);
    }

    @Override
    public int getMode() throws RemoteException {
        return callInt(58);
    }

    @Override
    public boolean isPlaying() throws RemoteException {
        return callBoolean(59);
    }

    @Override
    public boolean isStopped() throws RemoteException {
        return callBoolean(61);
    }

    @Override
    public int startRecord(int rate, boolean stereo) throws RemoteException {
        return callInt(32, rate, stereo);
    }

    @Override
    public void stopService() throws RemoteException {
        callVoid(9);
    }

    @Override
    public void registerCallback(RemoteServiceCallback cb) throws RemoteException {
        callListener(1, cb);
    }

    @Override
    public void registerRecordListener(RemoteServiceCallbackPlayer cb) throws RemoteException {
        callListener(5, cb);
    }

    @Override
    public void registerFileListener(RemoteServiceCallbackRecorder cb) throws RemoteException {
        callListener(3, cb);
    }

    @Override
    public void registerMessageListener(RemoteServiceCallbackRenderer cb) throws RemoteException {
        callListener(7, cb);
    }

    @Override
    public boolean selectChannel(int id) throws RemoteException {
        return callBoolean(30, id);
    }

    @Override
    public boolean openFile(String fname) throws RemoteException {
        return callBoolean(20, fname);
    }

    @Override
    public boolean renameFile(String src, String dst) throws RemoteException {
        return callBoolean(41, src, dst);
    }

    @Override
    public boolean enableFeature(boolean val) throws RemoteException {
        return callBoolean(10, val);
    }

    @Override
    public int getChannel(int count) throws RemoteException {
        return callInt(39, count);
    }

    @Override
    public int setLevel(int level, boolean ramp) throws RemoteException {
        return callInt(33, level, ramp);
    }

    @Override
    public void setOutputPath(String directory) throws RemoteException {
        callVoid(51, directory);
    }

    @Override
    public void unregisterCallback(RemoteServiceCallback cb) throws RemoteException {
        callListener(2, cb);
    }

    @Override
    public void unregisterRecordListener(RemoteServiceCallbackPlayer cb) throws RemoteException {
        callListener(6, cb);
    }

    @Override
    public void unregisterFileListener(RemoteServiceCallbackRecorder cb) throws RemoteException {
        callListener(4, cb);
    }

    @Override
    public void unregisterMessageListener(RemoteServiceCallbackRenderer cb) throws RemoteException {
        callListener(8, cb);
    }

    @Override
    public boolean isConnected() throws RemoteException {
        return callBoolean(11);
    }

    @Override
    public boolean setMuted(boolean val) throws RemoteException {
        return callBoolean(18, val);
    }

    @Override
    public int setGain(int gain, boolean ramp) throws RemoteException {
        return callInt(35, gain, ramp);
    }

    @Override
    public boolean isBusy() throws RemoteException {
        return callBoolean(12);
    }

    @Override
    public boolean isSupported(int id) throws RemoteException {
        return callBoolean(47, id);
    }

    @Override
    public boolean deleteFile(String fname) throws RemoteException {
        return callBoolean(55, fname);
    }

    @Override
    public boolean setPaused(boolean paused) throws RemoteException {
        return callBoolean(29, paused);
    }

    @Override
    public void setSilent(boolean silent) throws RemoteException {
        callVoid(37, silent);
    }

    @Override
    public boolean isEnabled() throws RemoteException {
        return callBoolean(13);
    }

    @Override
    public boolean hasFeature(int id) throws RemoteException {
        return callBoolean(48, id);
    }

    @Override
    public boolean fileExists(String fname) throws RemoteException {
        return callBoolean(56, fname);
    }

    @Override
    public int getCount() throws RemoteException {
        return callInt(14);
    }

    @Override
    public void setNotification(boolean showNotification) throws RemoteException {
        callVoid(60, showNotification);
    }

    @Override
    public boolean isSourceAvailable(int type) throws RemoteException {
        return callBoolean(49, type);
    }

    @Override
    public String getFileName() throws RemoteException {
        return callString(15);
    }

    @Override
    public boolean hasOption(int id) throws RemoteException {
        return callBoolean(50, id);
    }

    @Override
    public String getFilePath() throws RemoteException {
        return callString(16);
    }

    @Override
    public String[] listFiles(int mode) throws RemoteException {
        return callStringArray(54, mode);
    }

    @Override
    public String getLastError() throws RemoteException {
        return callString(17);
    }

    @Override
    public void setTimeout(int msecs) throws RemoteException {
        callVoid(57, msecs);
    }

    @Override
    public String getVersion() throws RemoteException {
        return callString(19);
    }

    @Override
    public boolean isRunning() throws RemoteException {
        return callBoolean(21);
    }

    @Override
    public boolean isMonitoring() throws RemoteException {
        return callBoolean(22);
    }

    @Override
    public boolean isSaving() throws RemoteException {
        return callBoolean(23);
    }

    @Override
    public boolean isEncoding() throws RemoteException {
        return callBoolean(24);
    }

    @Override
    public boolean isFinished() throws RemoteException {
        return callBoolean(25);
    }

    @Override
    public boolean isError() throws RemoteException {
        return callBoolean(26);
    }

    @Override
    public int getProgress() throws RemoteException {
        return callInt(27);
    }

    @Override
    public boolean isReadOnly() throws RemoteException {
        return callBoolean(28);
    }

    @Override
    public long getElapsedTime() throws RemoteException {
        return callLong(31);
    }

    @Override
    public int[] getLevels() throws RemoteException {
        return callIntArray(34);
    }

    @Override
    public int getSampleRate() throws RemoteException {
        return callInt(36);
    }

    @Override
    public boolean isLooping() throws RemoteException {
        return callBoolean(38);
    }

    @Override
    public int getBitrate() throws RemoteException {
        return callInt(40);
    }

    @Override
    public boolean isStereo() throws RemoteException {
        return callBoolean(42);
    }

    @Override
    public int getChannelCount() throws RemoteException {
        return callInt(43);
    }

    @Override
    public int getBufferSize() throws RemoteException {
        return callInt(44);
    }

    @Override
    public int getTimeLimit() throws RemoteException {
        return callInt(45);
    }
}
