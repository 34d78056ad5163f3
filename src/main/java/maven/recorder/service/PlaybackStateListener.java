/*
 * Bridges audio player callbacks to MavenService: position ticks become progress broadcasts, and
 * player events decide whether to restart, stop or cancel the notification.
 */
package maven.recorder.service;

import maven.recorder.audio.PlaybackListener;

class PlaybackStateListener implements PlaybackListener {
    MavenService service;

    PlaybackStateListener(MavenService mavenService) {
        this.service = mavenService;
    }

    @Override
    public void onPosition(long position, long duration) {
    	service.broadcastProgressEvent(200, new long[]{position,duration});
        // The call both broadcasts and returns the player state; elapsed time is updated only when
        // that state is 1.
        if (service.broadcastPlayerState() == 1) {
        	service.updateElapsedTime(position);
        }
    }

    @Override
    public boolean onEvent(long state) {
        if (state == 4L) {
            if (service.audioPlayer.isRepeat()) {
            	service.audioPlayer.playStart();
            } else {
            	service.broadcastProgressEvent(202, new long[]{state});
                // Stops only if the player state is not already 3, then rebroadcasts the state and
                // returns true; otherwise execution falls through to false.
                if (service.audioPlayer.getState() != 3) {
                	service.audioPlayer.playStop(new boolean[0]);
                	service.broadcastPlayerState();
                	return true;
                }
            }
        } else if (state == 3L && service.audioRecorder.getState() != 2 && service.audioRecorder.getState() != 3) {
        	// A running or paused recording keeps its notification.
        	service.cancelNotification();
        }
        return false;
    }
}
