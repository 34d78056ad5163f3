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
        boolean audioPlaying;
        boolean audioPlaying2 = true;
        RecorderLog.info("MavenService:mTeleStateReceiver:onTeleState:" + callState);
        boolean audioRecording = true;
        callRecordControlType = service.recordConfig.getCallIndex();
        switch (callState) {
            case -1:
            case 1:

                if (service.audioRecorder.getState() != 2) {
                    audioRecording = false;
                }
                if (service.audioPlayer.getState() != 1) {
                    audioPlaying2 = false;
                }
                service.callReceiverManager.accumulateFlags(audioRecording, audioPlaying2);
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
                if (audioPlaying2) {
                    service.pausePlayback();
                }
                return;

            case 0:
                boolean bOk = service.callReceiverManager.getMounted();
                audioPlaying = service.callReceiverManager.getWritable(); 
                switch (callRecordControlType) {
                    case 1:
                        if (bOk) {
                            service.resumeRecording();
                        }
                        break;
                        
                    default:
                        break;
                }
                if (audioPlaying) {
                    service.startPlayback();
                }
                service.callReceiverManager.reset();
                return;
            case 2:
            default:
                
        }
    }
}
