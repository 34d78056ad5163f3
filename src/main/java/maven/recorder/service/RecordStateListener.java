package maven.recorder.service;

import maven.recorder.audio.PlaybackListener;

class RecordStateListener implements PlaybackListener {
    MavenService service;

    RecordStateListener(MavenService mavenService) {
        this.service = mavenService;
    }

    @Override
    public void onPlaybackRange(long position, long duration) {
    	service.broadcastProgressEvent(200, new long[]{position,duration});
        if (service.broadcastPlayerState() == 1) {
        	service.updateElapsedTime(position);
        }
    }

    @Override
    public boolean onKeyEvent(long keyCode) {
        if (keyCode == 4L) {
            if (service.audioPlayer.hasNext()) {
            	service.audioPlayer.playNext();
            } else {
            	service.broadcastProgressEvent(202, new long[]{keyCode});
                if (service.audioPlayer.getState() != 3) {
                	service.audioPlayer.stop(new boolean[0]);
                	return true;
                }
            }
        } else if (keyCode == 3L) {
        	service.cancelNotification();
        }
        return false;
    }
}
