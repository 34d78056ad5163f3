/*
 * Callback that hands a single integer value to a listener.
 */
package maven.recorder.callback;

public interface ValueListener {
	public void onValue(int value);
}
