/*
 * Callback for playback position and state changes.
 */
package maven.recorder.audio;

public interface PlaybackListener {
    void onPosition(long currentMs, long totalMs);
    boolean onEvent(long state);
}
