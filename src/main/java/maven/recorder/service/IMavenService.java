/*
 * Binder interface of the recorder service, extending IInterface. Each method throws
 * RemoteException, which Binder raises when a call to the other process fails, so every caller
 * must handle it. The service exposes recording, playback, rendering, file listing and settings
 * through this interface. It takes four kinds of callback, each with a register method and an
 * unregister method of the same parameter type.
 */
package maven.recorder.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the recorder service.
 */
public interface IMavenService extends IInterface {

	int getSampleRateIndex() throws RemoteException;

	boolean syncRecordInfo() throws RemoteException;

	int getRecordFileCount() throws RemoteException;

	int getSortOrder() throws RemoteException;

	boolean initRecordFileIndex() throws RemoteException;

	boolean getCanPlayControl() throws RemoteException;

	int setThreshold(int step, boolean dirty) throws RemoteException;

	void stopService() throws RemoteException;

	/**
	 * Each register method pairs with the unregister method taking the same callback type. For
	 * example, registerPlayerListener pairs with unregisterPlayerListener.
	 */
	void registerCallback(RemoteServiceCallback cb) throws RemoteException;

	void registerPlayerListener(RemoteServiceCallbackPlayer cb) throws RemoteException;

	void registerRecorderListener(RemoteServiceCallbackRecorder cb) throws RemoteException;

	void registerRendererListener(RemoteServiceCallbackRenderer cb) throws RemoteException;

	boolean seekTo(int positionMs) throws RemoteException;

	boolean openFile(String fname) throws RemoteException;

	boolean renderFile(String src, String dst) throws RemoteException;

	boolean startRecording(boolean enabled) throws RemoteException;

	int setNoiseGain(int step) throws RemoteException;

	int setLevel(int level, boolean dirty) throws RemoteException;

	void initFileName(String suffix) throws RemoteException;

	void unregisterCallback(RemoteServiceCallback cb) throws RemoteException;

	/**
	 * Takes the Player callback, matching registerPlayerListener.
	 */
	void unregisterPlayerListener(RemoteServiceCallbackPlayer cb)
			throws RemoteException;

	void unregisterRecorderListener(RemoteServiceCallbackRecorder cb) throws RemoteException;

	void unregisterRendererListener(RemoteServiceCallbackRenderer cb)
			throws RemoteException;

	boolean resumeRecording() throws RemoteException;

	boolean setRecordNotifyEnabled(boolean enabled) throws RemoteException;

	int setSpeed(int speed, boolean dirty) throws RemoteException;

	boolean pauseRecording() throws RemoteException;

	boolean setCallRecordControlTypeIndex(int index) throws RemoteException;

	boolean deleteFile(String fname) throws RemoteException;

	boolean setRepeat(boolean repeat) throws RemoteException;

	void setNoiseSuppression(boolean enabled) throws RemoteException;

	boolean stopRecording() throws RemoteException;

	boolean setTypeIndex(int index) throws RemoteException;

	boolean removeFile(String fname) throws RemoteException;

	int getRecordState() throws RemoteException;

	/**
	 * Pairs with getCanPlayControl; both mirror the play-control flag that
	 * BlueToothReceiverManager checks before forwarding button events.
	 */
	void setCanPlayControl(boolean enabled) throws RemoteException;

	boolean setFormatIndex(int index) throws RemoteException;

	String getFileName() throws RemoteException;

	boolean setSampleRateIndex(int index) throws RemoteException;

	String getFilePath() throws RemoteException;

	/**
	 * Returns an array of strings for one index; the valid range of that index is set by the
	 * implementation.
	 */
	String[] getRecordFileInfo(int index) throws RemoteException;

	String getSelectedFilePath() throws RemoteException;

	void setSortOrder(int order) throws RemoteException;

	String getCurrentFileTitle() throws RemoteException;

	boolean startPlayback() throws RemoteException;

	boolean pausePlayback() throws RemoteException;

	boolean stopPlayback() throws RemoteException;

	boolean skipToNext() throws RemoteException;

	boolean skipToPrevious() throws RemoteException;
	
	boolean releasePlayback() throws RemoteException;

	int getPlayState() throws RemoteException;

	boolean isRepeat() throws RemoteException;

	long getElapsedTime() throws RemoteException;

	int[] getLevels() throws RemoteException;

	int getSpeed() throws RemoteException;

	boolean isNoiseSuppression() throws RemoteException;

	int getNoiseGain() throws RemoteException;

	boolean stopRender() throws RemoteException;

	int getCallRecordControlType() throws RemoteException;

	int getTypeIndex() throws RemoteException;

	int getFormatIndex() throws RemoteException;

}
