/*
 * Callback that BlueToothReceiverManager calls with a key action and key code, only while play
 * control is enabled.
 */
package maven.recorder.receiversys;

public interface MediaButtonListener{
	public  void onMediaButtonEvent(int action,int keyCode);
}
