/*
 * Receives render state, position and duration, in that order, from AudioRenderThread.
 */
package maven.recorder.render;

public interface PositionListener {
    public void onPosition(int state, int position, int duration);
}
