/*
 * Callback that hands a single integer state to a listener.
 */
package maven.recorder.callback;

public interface StateListener {
	public void onState(int state);
}
