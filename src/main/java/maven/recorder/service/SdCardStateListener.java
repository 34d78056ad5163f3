/*
 * Reacts to storage availability changes: on mount it broadcasts storage event 10 with 1 and
 * rebuilds the file index; on removal it stops a recording in state 2 and broadcasts event 10 with
 * 0.
 */
package maven.recorder.service;

import maven.recorder.receiversys.BooleanStateListener;
import maven.recorder.util.RecorderLog;

class SdCardStateListener implements BooleanStateListener {
    MavenService service;
    

    SdCardStateListener(MavenService mavenService) {
        this.service = mavenService;
    }

    @Override
    public void onBooleanChanged(boolean newValue) {
        RecorderLog.info("MavenService:SDcardReceiver:onSDcardState:" + newValue);
        if (newValue) {
            service.broadcastStorageEvent(10, new int[]{1});
            service.initRecordFileIndex();
        } else {
            // Only state 2 is stopped here, whereas stopService stops states 2 and 3.
            if (service.audioRecorder.getState() == 2) {
                service.stopRecording();
            }
            service.broadcastStorageEvent(10, new int[]{0});
        }
    }
}
