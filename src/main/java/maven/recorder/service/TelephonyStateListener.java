/*
 * Pauses recording and playback when a call starts and restores them when it ends, keeping what
 * was active in the call receiver manager between the two. Call state -1 or 1 saves and pauses, 0
 * restores and resets, and 2 or any other value does nothing. The configured call control index
 * decides what happens to recording.
 */
package maven.recorder.service;

import maven.recorder.receiversys.CallStateListener;
import maven.recorder.util.RecorderLog;

class TelephonyStateListener implements CallStateListener {
    MavenService service;
    

    TelephonyStateListener(MavenService mavenService) {
        this.service = mavenService;
    }

    @Override
    public void onCallState(int callState) {
        int callRecordControlType;
        boolean wasPlaying;
        boolean audioPlaying = true;
        RecorderLog.info("MavenService:mTeleStateReceiver:onTeleState:" + callState);
        boolean audioRecording = true;
        callRecordControlType = service.recordConfig.getCallIndex();
        switch (callState) {
            case -1:
            case 1:

                // Recording counts as active only in state 2 and playback only in state 1; both
                // flags start true and are cleared here.
                if (service.audioRecorder.getState() != 2) {
                    audioRecording = false;
                }
                if (service.audioPlayer.getState() != 1) {
                    audioPlaying = false;
                }
                service.callReceiverManager.saveState(audioRecording, audioPlaying);
                // Call control indexes 0 and 1 pause an active recording; any other index leaves
                // it running through the call.
                switch (callRecordControlType) {
                    case 0:
                    case 1:
                        if (audioRecording) {
                            service.pauseRecording();
                        }
                        break;
                    default:
                        break;
                }
                if (audioPlaying) {
                    service.pausePlayback();
                }
                return;

            case 0:
                boolean wasRecording = service.callReceiverManager.wasRecording();
                wasPlaying = service.callReceiverManager.wasPlaying(); 
                // Only index 1 resumes recording, so with index 0 a recording paused by a call
                // stays paused.
                switch (callRecordControlType) {
                    case 1:
                        if (wasRecording) {
                            service.resumeRecording();
                        }
                        break;
                        
                    default:
                        break;
                }
                if (wasPlaying) {
                    service.startPlayback();
                }
                // The saved flags are cleared only after both restores have run.
                service.callReceiverManager.reset();
                return;
            case 2:
            default:
                
        }
    }
}
