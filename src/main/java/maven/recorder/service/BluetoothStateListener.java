/*
 * Maps media-button key releases from headsets and remote controls onto the service's playback
 * commands. Each ACTION_UP event is routed by key code: the hook, play, pause and play/pause keys
 * toggle playback, stop stops it, and next, previous, fast-forward and rewind skip between files.
 */
package maven.recorder.service;

import android.util.Log;
import android.view.KeyEvent;

import maven.recorder.receiversys.MediaButtonListener;

class BluetoothStateListener implements MediaButtonListener {
    MavenService service;

    BluetoothStateListener(MavenService mavenService) {
        this.service = mavenService;
    }

    @Override
    public void onMediaButtonEvent(int action, int keyCode) {
        Log.i("MavenService", "mBlueToothReceiverManager:onBlueToothState action:" + action + ", event:" + keyCode);
        // Only key releases act, so one press, which also delivers an ACTION_DOWN, runs one
        // command rather than two.
        if (action == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    // All four play/pause style keys act as one toggle: player state 1 pauses, any
                    // other state starts playback.
                    if (service.audioPlayer.getState() == 1) {
                        service.pausePlayback();
                    } else {
                        service.startPlayback();
                    }
                    break;

                case KeyEvent.KEYCODE_MEDIA_STOP:
                    service.stopPlayback();
                    break;

                case KeyEvent.KEYCODE_MEDIA_NEXT:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    service.skipToNext();
                    break;

                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    service.skipToPrevious();
                    break;
            }
        }
    }
}
