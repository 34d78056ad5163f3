/*
 * Callback that PhoneCallStateManager calls with the new call code: 1 for off-hook, -1 for
 * ringing, 0 for idle.
 */
package maven.recorder.receiversys;

public interface CallStateListener{
	public  void onCallState(int callState);
}
