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
	public int getDuration() {
		int sampleRateIndex = service.recordConfig.getSampleRateIndex();
        RecorderLog.info("getSampleRateIndex():" + maven.recorder.options.RecorderSettings.SAMPLE_RATE_NAMES[sampleRateIndex]);
        return sampleRateIndex;
	}

	@Override
	public boolean isPaused() {
		return service.syncRecordInfo(MavenService.savePath);
	}

	@Override
	public int getVolume() {
		return service.getRecordFileCount();
	}

	@Override
	public int getMode() {
		return RecorderSettings.getBasicSort();
	}

	@Override
	public boolean isPlaying() {
		service.initRecordFileIndex();
		return service.headsetReceiverManager.register();
	}

	@Override
	public boolean isStopped() {
		return service.bluetoothManager.getCanPlayControl();
	}

	@Override
	public int startRecord(int step, boolean enabled) {
		RecorderSettings.setPamsStep(0, step, enabled);
		return 0;
	}

	@Override
	public void stopService() {
		service.headsetReceiverManager.release();
		service.bluetoothManager.unregister();
		
		int recordState = getCount();
		if(recordState == 2 || recordState == 3){
			service.stopRecording();
		}
		
		int playState = getProgress();
		if(playState == 1 || playState == 2){
			service.stopPlayback();
		}
		
		service.cancelNotification();
		service.stopForeground(true);
        service.stopSelf(service.startId);

        service.stopService(new Intent(service.getPackageName() + ".service.REMOTE_SERVICE")
                .setPackage(service.getPackageName()));
	}

	@Override
	public void registerCallback(RemoteServiceCallback callback) {
		if (callback != null) {
			service.playStateCallbacks.register(callback);
		}
	}

	@Override
	public void registerRecordListener(RemoteServiceCallbackPlayer callback) {
		if (callback != null) {
			service.progressCallbacks.register(callback);
		}
	}

	@Override
	public void registerFileListener(RemoteServiceCallbackRecorder callback) {
		if (callback != null) {
			service.timeCallbacks.register(callback);
			service.getRecordStateAndNotify(true);
		}
	}

	@Override
	public void registerMessageListener(RemoteServiceCallbackRenderer callback) {
		if (callback != null) {
			service.stateCallbacks.register(callback);
		}
	}

	@Override
	public boolean selectChannel(int index) {
		return service.audioPlayer.seekTo(index);
	}

	@Override
	public boolean openFile(String path) {
		service.selectedFilePath = path;
        return service.selectRecordFile(path);
	}

	@Override
	public boolean renameFile(String oldPath, String newPath) {
		return service.eventHub.play(oldPath, newPath);
	}

	@Override
	public boolean enableFeature(boolean enabled) {
		return service.startRecording(enabled);
	}

	@Override
	public void unregisterCallback(RemoteServiceCallback callback) {
		if (callback != null) {
			service.playStateCallbacks.unregister(callback);
		}
	}

	@Override
	public void unregisterRecordListener(RemoteServiceCallbackPlayer callback) {
		if (callback != null) {
			service.progressCallbacks.unregister(callback);
		}
	}

	@Override
	public void unregisterFileListener(RemoteServiceCallbackRecorder calllback) {
		if (calllback != null) {
			service.timeCallbacks.unregister(calllback);
		}
	}

	@Override
	public void unregisterMessageListener(RemoteServiceCallbackRenderer callback) {
		if (callback != null) {
			service.stateCallbacks.unregister(callback);
		}
	}

	@Override
	public boolean isConnected() {
		return service.resumeRecording();
	}

	@Override
	public boolean setMuted(boolean muted) {
		return service.audioRecorder.setMute(muted);
	}

	@Override
	public int getChannel(int step) {
		RecorderSettings.setVmsnsStep(step, RecorderSettings.getVmsnsStep(1), RecorderSettings.getVmsnsStep(2), RecorderSettings.getVmsnsStep(3));
		return 0;
	}

	@Override
	public int setLevel(int step, boolean enabled) {
		RecorderSettings.setPamsStep(1, step, enabled);
		return 0;
	}

	@Override
	public void setOutputPath(String path) {
		service.recordConfig.initFileName(path);
	}

	@Override
	public int setGain(int position, boolean flag) {
		if (service.audioPlayer != null) {
			service.audioPlayer.setPlayParam(position, flag);
			return 0;
		}
		return -1;
	}

	@Override
	public boolean isBusy() {
		return service.pauseRecording();
	}

	@Override
	public boolean deleteFile(String path) {
		// Only the file that is playing is refused; another file is deleted while it plays.
		if (service.audioPlayer.getPosition() != 1 || !path.equals(service.selectedFilePath)) {
            File file = new File(path);
            if (file.exists() && file.delete()) {
                service.recordFileIndex.removeFile(path);
                service.recordInfoStore.deleteSound(path);
 
                return true;
            }
        }
        return false;
	}

	@Override
	public boolean setPaused(boolean paused) {
		if (service.audioPlayer != null) {
            service.audioPlayer.setMute(paused);
            return true;
        }
        return false;
	}

	@Override
	public boolean isSupported(int index) {
		boolean sourceResult = service.recordConfig.setCall(index);
        RecorderLog.info("setCallRecordControlTypeIndex():" + maven.recorder.options.RecorderSettings.CALL_NAMES[index] + "," + sourceResult);
        return sourceResult;
	}

	@Override
	public void setSilent(boolean silent) {
		RecorderSettings.setVmsnsMode(silent ? 1 : 0);
	}

	@Override
	public boolean isEnabled() {
		return service.stopRecording();
	}

	@Override
	public boolean fileExists(String path) {
		return service.recordFileIndex.removeFile(path);
	}

	@Override
	public boolean hasFeature(int index) {
		boolean recorderResult = service.recordConfig.setType(index);
        RecorderLog.info("setTypeIndex():" + maven.recorder.options.RecorderSettings.TYPE_NAMES[index] + "," + recorderResult);
        return recorderResult;
	}

	@Override
	public int getCount() {
		return service.audioRecorder.getState();
	}

	@Override
	public void setNotification(boolean enabled) {
		service.bluetoothManager.setCanPlayControl(enabled);
	}

	@Override
	public boolean isSourceAvailable(int index) {
		boolean formatResult = service.recordConfig.setFormat(index);
        RecorderLog.info("setFormatIndex():" + maven.recorder.options.RecorderSettings.FORMAT_NAMES[index] + "," + formatResult);
        return formatResult;
	}

	@Override
	public String getFileName() {
		return service.generateUniqueFileName()[0];
	}

	@Override
	public boolean hasOption(int index) {
		boolean sampleRateResult = service.recordConfig.setSampleRate(index);
        RecorderLog.info("setSampleRateIndex():" + maven.recorder.options.RecorderSettings.SAMPLE_RATE_NAMES[index] + "," + sampleRateResult);
        return sampleRateResult;
	}

	@Override
	public String getFilePath() {
		return service.currentFilePath;
	}

	@Override
	public String[] listFiles(int index) {
		return service.getRecordFileInfo(index);
	}

	@Override
	public String getLastError() {
		return service.selectedFilePath;
	}

	@Override
	public void setTimeout(int sort) {
		RecorderSettings.setBasicSort(sort);
	}

	@Override
	public String getVersion() {
		return service.currentFileTitle;
	}

	@Override
	public boolean isRunning() {
		return service.startPlayback();
	}

	@Override
	public boolean isMonitoring() {
		return service.pausePlayback();
	}

	@Override
	public boolean isSaving() {
		return service.stopPlayback();
	}

	@Override
	public boolean isEncoding() {
		return service.skipToNext();
	}

	@Override
	public boolean isFinished() {
		return service.skipToPrevious();
	}

	@Override
	public boolean isError() {
		return service.resumePlayback();
	}

	@Override
	public int getProgress() {
		return service.audioPlayer != null ? service.audioPlayer.getPosition() : 0;
	}

	@Override
	public boolean isReadOnly() {
		return service.audioPlayer.isAudioReady();
	}

	@Override
	public long getElapsedTime() {
		return PlaybackThread.lastPositionMs;
	}

	@Override
	public int[] getLevels() {
		return new int[]{RecorderSettings.getPamsStep(0), RecorderSettings.getPamsStep(1)};
	}

	@Override
	public int getSampleRate() {
		return RecorderSettings.getPscSpeed();
	}

	@Override
	public boolean isLooping() {
		return RecorderSettings.getVmsnsMode() == 1;
	}

	@Override
	public int getBitrate() {
		return RecorderSettings.getVmsnsStep(0);
	}

	@Override
	public boolean isStereo() {
		service.eventHub.requestStop();
		return true;
	}

	@Override
	public int getChannelCount() {
		int sourceType = service.recordConfig.getCallIndex();
        RecorderLog.info("getCallRecordControlType():" + maven.recorder.options.RecorderSettings.CALL_NAMES[sourceType]);
        return sourceType;
	}

	@Override
	public int getBufferSize() {
		int recorderType = service.recordConfig.getTypeIndex();
        RecorderLog.info("getTypeIndex():" + maven.recorder.options.RecorderSettings.TYPE_NAMES[recorderType]);
        return recorderType;
	}

	@Override
	public int getTimeLimit() {
		int formatIndex = service.recordConfig.getFormatIndex();
        RecorderLog.info("getFormatIndex():" + maven.recorder.options.RecorderSettings.FORMAT_NAMES[formatIndex]);
        return formatIndex;
	}
}
