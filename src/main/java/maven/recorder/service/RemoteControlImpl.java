/*
 * Implements the remote service interface by passing each call to the owning MavenService, its
 * recorder, player, record configuration, file index and callback lists, or to the static
 * RecorderSettings store. Getters and setters for sample rate, format, type and call control log
 * the chosen entry by indexing a name table, so the index must lie within that table. stopService
 * releases receivers, stops active recording and playback, clears the notification and foreground
 * state, then stops both this service and the REMOTE_SERVICE intent.
 */
package maven.recorder.service;

import android.content.Intent;

import java.io.File;

import maven.recorder.audio.PlaybackThread;
import maven.recorder.settings.RecorderSettings;
import maven.recorder.util.RecorderLog;

class RemoteControlImpl extends RemoteServiceStub {
	MavenService service;
	

	RemoteControlImpl(MavenService mavenService) {
		this.service = mavenService;
	}

	@Override
	public int getSampleRateIndex() {
		int sampleRateIndex = service.recordConfig.getSampleRateIndex();
        RecorderLog.info("getSampleRateIndex():" + maven.recorder.options.RecorderSettings.SAMPLE_RATE_NAMES[sampleRateIndex]);
        return sampleRateIndex;
	}

	@Override
	public boolean syncRecordInfo() {
		// Uses the current static savePath, which SavePathReceiver can replace whenever its
		// broadcast arrives.
		return service.syncRecordInfo(MavenService.savePath);
	}

	@Override
	public int getRecordFileCount() {
		return service.getRecordFileCount();
	}

	@Override
	public int getSortOrder() {
		return RecorderSettings.getBasicSort();
	}

	@Override
	public boolean initRecordFileIndex() {
		service.initRecordFileIndex();
		// Builds the file index first, then returns whether the SD-card state receiver registered.
		return service.sdCardStateManager.register();
	}

	@Override
	public boolean getCanPlayControl() {
		return service.bluetoothManager.getCanPlayControl();
	}

	@Override
	public int setThreshold(int step, boolean dirty) {
		// Threshold and level share the PAMS step store: slot 0 here, slot 1 in setLevel, and
		// getLevels reads them back in that order. The result is always 0.
		RecorderSettings.setPamsStep(0, step, dirty);
		return 0;
	}

	@Override
	public void stopService() {
		// Receivers are released first; recording is then stopped only in states 2 or 3 and
		// playback only in states 1 or 2.
		service.sdCardStateManager.release();
		service.bluetoothManager.unregister();
		
		int recordState = getRecordState();
		if(recordState == 2 || recordState == 3){
			service.stopRecording();
		}
		
		int playState = getPlayState();
		if(playState == 1 || playState == 2){
			service.stopPlayback();
		}
		
		service.cancelNotification();
		// Passing true also removes the foreground notification; stopSelf with startId stops the
		// service only if that is the most recent start request.
		service.stopForeground(true);
        service.stopSelf(service.startId);

        // Setting the package limits the intent to this app's own REMOTE_SERVICE action.
        service.stopService(new Intent(service.getPackageName() + ".service.REMOTE_SERVICE")
                .setPackage(service.getPackageName()));
	}

	@Override
	public void registerCallback(RemoteServiceCallback callback) {
		// A null callback is ignored here and in every other register and unregister method.
		if (callback != null) {
			service.storageCallbacks.register(callback);
		}
	}

	@Override
	public void registerPlayerListener(RemoteServiceCallbackPlayer callback) {
		if (callback != null) {
			service.playerCallbacks.register(callback);
		}
	}

	@Override
	public void registerRecorderListener(RemoteServiceCallbackRecorder callback) {
		if (callback != null) {
			service.recorderCallbacks.register(callback);
			// A new recorder listener at once triggers a state read with the flag true, unlike the
			// false used by DurationListener.
			service.getRecordStateAndNotify(true);
		}
	}

	@Override
	public void registerRendererListener(RemoteServiceCallbackRenderer callback) {
		if (callback != null) {
			service.rendererCallbacks.register(callback);
		}
	}

	@Override
	public boolean seekTo(int positionMs) {
		return service.audioPlayer.seekTo(positionMs);
	}

	@Override
	public boolean openFile(String path) {
		// The selected path is stored before selectRecordFile runs and stays even when that call
		// returns false.
		service.selectedFilePath = path;
        return service.selectRecordFile(path);
	}

	@Override
	public boolean renderFile(String oldPath, String newPath) {
		return service.renderThread.render(oldPath, newPath);
	}

	@Override
	public boolean startRecording(boolean enabled) {
		return service.startRecording(enabled);
	}

	@Override
	public void unregisterCallback(RemoteServiceCallback callback) {
		if (callback != null) {
			service.storageCallbacks.unregister(callback);
		}
	}

	@Override
	public void unregisterPlayerListener(RemoteServiceCallbackPlayer callback) {
		if (callback != null) {
			service.playerCallbacks.unregister(callback);
		}
	}

	@Override
	public void unregisterRecorderListener(RemoteServiceCallbackRecorder callback) {
		if (callback != null) {
			service.recorderCallbacks.unregister(callback);
		}
	}

	@Override
	public void unregisterRendererListener(RemoteServiceCallbackRenderer callback) {
		if (callback != null) {
			service.rendererCallbacks.unregister(callback);
		}
	}

	@Override
	public boolean resumeRecording() {
		return service.resumeRecording();
	}

	@Override
	public boolean setRecordNotifyEnabled(boolean enabled) {
		return service.audioRecorder.setNotifyEnabled(enabled);
	}

	@Override
	public int setNoiseGain(int step) {
		// Only slot 0 of the noise-suppression steps changes; slots 1 to 3 are read back and
		// written again unchanged.
		RecorderSettings.setVmsnsStep(step, RecorderSettings.getVmsnsStep(1), RecorderSettings.getVmsnsStep(2), RecorderSettings.getVmsnsStep(3));
		return 0;
	}

	@Override
	public int setLevel(int step, boolean dirty) {
		RecorderSettings.setPamsStep(1, step, dirty);
		return 0;
	}

	@Override
	public void initFileName(String suffix) {
		service.recordConfig.initFileName(suffix);
	}

	@Override
	public int setSpeed(int speed, boolean dirty) {
		// Returns -1 when there is no player and 0 once the speed is passed on.
		if (service.audioPlayer != null) {
			service.audioPlayer.setSpeed(speed, dirty);
			return 0;
		}
		return -1;
	}

	@Override
	public boolean pauseRecording() {
		return service.pauseRecording();
	}

	@Override
	public boolean deleteFile(String path) {
		// Only the file that is playing is refused; another file is deleted while it plays.
		if (service.audioPlayer.getState() != 1 || !path.equals(service.selectedFilePath)) {
            File file = new File(path);
            // The index and info store entries are removed only after the file itself is gone; a
            // missing file or a failed delete returns false and leaves both untouched.
            if (file.exists() && file.delete()) {
                service.recordFileIndex.removeFile(path);
                service.recordInfoStore.deleteSound(path);
 
                return true;
            }
        }
        return false;
	}

	@Override
	public boolean setRepeat(boolean repeat) {
		if (service.audioPlayer != null) {
            service.audioPlayer.setRepeat(repeat);
            return true;
        }
        return false;
	}

	@Override
	public boolean setCallRecordControlTypeIndex(int index) {
		boolean sourceResult = service.recordConfig.setCall(index);
        RecorderLog.info("setCallRecordControlTypeIndex():" + maven.recorder.options.RecorderSettings.CALL_NAMES[index] + "," + sourceResult);
        return sourceResult;
	}

	@Override
	public void setNoiseSuppression(boolean enabled) {
		RecorderSettings.setVmsnsMode(enabled ? 1 : 0);
	}

	@Override
	public boolean stopRecording() {
		return service.stopRecording();
	}

	@Override
	public boolean removeFile(String path) {
		// Unlike deleteFile, only drops the path from the file index; the file and its info record
		// stay.
		return service.recordFileIndex.removeFile(path);
	}

	@Override
	public boolean setTypeIndex(int index) {
		boolean recorderResult = service.recordConfig.setType(index);
        RecorderLog.info("setTypeIndex():" + maven.recorder.options.RecorderSettings.TYPE_NAMES[index] + "," + recorderResult);
        return recorderResult;
	}

	@Override
	public int getRecordState() {
		return service.audioRecorder.getState();
	}

	@Override
	public void setCanPlayControl(boolean enabled) {
		service.bluetoothManager.setCanPlayControl(enabled);
	}

	@Override
	public boolean setFormatIndex(int index) {
		boolean formatResult = service.recordConfig.setFormat(index);
        RecorderLog.info("setFormatIndex():" + maven.recorder.options.RecorderSettings.FORMAT_NAMES[index] + "," + formatResult);
        return formatResult;
	}

	@Override
	public String getFileName() {
		// Only the first element of the generated name array is returned.
		return service.generateUniqueFileName()[0];
	}

	@Override
	public boolean setSampleRateIndex(int index) {
		boolean sampleRateResult = service.recordConfig.setSampleRate(index);
        RecorderLog.info("setSampleRateIndex():" + maven.recorder.options.RecorderSettings.SAMPLE_RATE_NAMES[index] + "," + sampleRateResult);
        return sampleRateResult;
	}

	@Override
	public String getFilePath() {
		// currentFilePath is a separate service field from selectedFilePath, which openFile sets.
		return service.currentFilePath;
	}

	@Override
	public String[] getRecordFileInfo(int index) {
		return service.getRecordFileInfo(index);
	}

	@Override
	public String getSelectedFilePath() {
		return service.selectedFilePath;
	}

	@Override
	public void setSortOrder(int order) {
		RecorderSettings.setBasicSort(order);
	}

	@Override
	public String getCurrentFileTitle() {
		return service.currentFileTitle;
	}

	@Override
	public boolean startPlayback() {
		return service.startPlayback();
	}

	@Override
	public boolean pausePlayback() {
		return service.pausePlayback();
	}

	@Override
	public boolean stopPlayback() {
		return service.stopPlayback();
	}

	@Override
	public boolean skipToNext() {
		return service.skipToNext();
	}

	@Override
	public boolean skipToPrevious() {
		return service.skipToPrevious();
	}

	@Override
	public boolean releasePlayback() {
		return service.releasePlayback();
	}

	@Override
	public int getPlayState() {
		// Reports state 0 when no player exists.
		return service.audioPlayer != null ? service.audioPlayer.getState() : 0;
	}

	@Override
	public boolean isRepeat() {
		return service.audioPlayer.isRepeat();
	}

	@Override
	public long getElapsedTime() {
		// Reads the static last position kept by PlaybackThread rather than asking the player
		// instance.
		return PlaybackThread.lastPositionMs;
	}

	@Override
	public int[] getLevels() {
		return new int[]{RecorderSettings.getPamsStep(0), RecorderSettings.getPamsStep(1)};
	}

	@Override
	public int getSpeed() {
		// Speed is read from settings, while setSpeed writes through the player.
		return RecorderSettings.getPscSpeed();
	}

	@Override
	public boolean isNoiseSuppression() {
		// Mode 1 means enabled, matching the 1/0 mapping in setNoiseSuppression.
		return RecorderSettings.getVmsnsMode() == 1;
	}

	@Override
	public int getNoiseGain() {
		// Noise gain is slot 0 of the steps written by setNoiseGain.
		return RecorderSettings.getVmsnsStep(0);
	}

	@Override
	public boolean stopRender() {
		// Only asks the render thread to stop and returns true without waiting for it to finish.
		service.renderThread.requestStop();
		return true;
	}

	@Override
	public int getCallRecordControlType() {
		int sourceType = service.recordConfig.getCallIndex();
        RecorderLog.info("getCallRecordControlType():" + maven.recorder.options.RecorderSettings.CALL_NAMES[sourceType]);
        return sourceType;
	}

	@Override
	public int getTypeIndex() {
		int recorderType = service.recordConfig.getTypeIndex();
        RecorderLog.info("getTypeIndex():" + maven.recorder.options.RecorderSettings.TYPE_NAMES[recorderType]);
        return recorderType;
	}

	@Override
	public int getFormatIndex() {
		int formatIndex = service.recordConfig.getFormatIndex();
        RecorderLog.info("getFormatIndex():" + maven.recorder.options.RecorderSettings.FORMAT_NAMES[formatIndex]);
        return formatIndex;
	}
}
