package maven.recorder.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the recorder service.
 */
public interface IMavenService extends IInterface {

	/**
	 * Every call crosses the Binder boundary and can throw RemoteException if the service process
	 * dies or the transaction fails.
	 */
	int getDuration() throws RemoteException;

	boolean isPaused() throws RemoteException;

	int getVolume() throws RemoteException;

	int getMode() throws RemoteException;

	boolean isPlaying() throws RemoteException;

	boolean isStopped() throws RemoteException;

	int startRecord(int rate, boolean stereo) throws RemoteException;

	void stopService() throws RemoteException;

	/**
	 * Each register call has an unregister counterpart that takes the same callback type.
	 */
	void registerCallback(RemoteServiceCallback cb) throws RemoteException;

	/**
	 * The parameter types do not follow the method names. The record listener takes the Player
	 * callback, the file listener the Recorder one, and the message listener the Renderer one.
	 */
	void registerRecordListener(RemoteServiceCallbackPlayer cb) throws RemoteException;

	void registerFileListener(RemoteServiceCallbackRecorder cb) throws RemoteException;

	void registerMessageListener(RemoteServiceCallbackRenderer cb) throws RemoteException;

	boolean selectChannel(int id) throws RemoteException;

	boolean openFile(String fname) throws RemoteException;

	boolean renameFile(String src, String dst) throws RemoteException;

	boolean enableFeature(boolean val) throws RemoteException;

	int getChannel(int count) throws RemoteException;

	int setLevel(int level, boolean ramp) throws RemoteException;

	void setOutputPath(String directory) throws RemoteException;

	void unregisterCallback(RemoteServiceCallback cb) throws RemoteException;

	/**
	 * Takes the Player callback, matching registerRecordListener.
	 */
	void unregisterRecordListener(RemoteServiceCallbackPlayer cb)
			throws RemoteException;

	void unregisterFileListener(RemoteServiceCallbackRecorder cb) throws RemoteException;

	void unregisterMessageListener(RemoteServiceCallbackRenderer cb)
			throws RemoteException;

	boolean isConnected() throws RemoteException;

	boolean setMuted(boolean val) throws RemoteException;

	int setGain(int gain, boolean ramp) throws RemoteException;

	boolean isBusy() throws RemoteException;

	boolean isSupported(int id) throws RemoteException;

	boolean deleteFile(String fname) throws RemoteException;

	boolean setPaused(boolean paused) throws RemoteException;

	void setSilent(boolean silent) throws RemoteException;

	boolean isEnabled() throws RemoteException;

	boolean hasFeature(int id) throws RemoteException;

	boolean fileExists(String fname) throws RemoteException;

	int getCount() throws RemoteException;

	void setNotification(boolean showNotification) throws RemoteException;

	boolean isSourceAvailable(int type) throws RemoteException;

	String getFileName() throws RemoteException;

	boolean hasOption(int id) throws RemoteException;

	String getFilePath() throws RemoteException;

	String[] listFiles(int mode) throws RemoteException;

	String getLastError() throws RemoteException;

	void setTimeout(int msecs) throws RemoteException;

	String getVersion() throws RemoteException;

	boolean isRunning() throws RemoteException;

	boolean isMonitoring() throws RemoteException;

	boolean isSaving() throws RemoteException;

	boolean isEncoding() throws RemoteException;

	boolean isFinished() throws RemoteException;
	
	boolean isError() throws RemoteException;

	int getProgress() throws RemoteException;

	boolean isReadOnly() throws RemoteException;

	/**
	 * Returns a long, unlike the other int getters.
	 */
	long getElapsedTime() throws RemoteException;

	int[] getLevels() throws RemoteException;

	int getSampleRate() throws RemoteException;

	boolean isLooping() throws RemoteException;

	int getBitrate() throws RemoteException;

	boolean isStereo() throws RemoteException;

	int getChannelCount() throws RemoteException;

	int getBufferSize() throws RemoteException;

	int getTimeLimit() throws RemoteException;

}
