/*
 * Tracks the phone call state and remembers whether recording or playback was active. The
 * constructor subscribes a PhoneCallStateListener to LISTEN_CALL_STATE. That listener writes the
 * package-private callState and calls notifyCallState, which reaches the single CallStateListener
 * only when the code really changes. saveState and reset manage the two remembered flags.
 */
package maven.recorder.receiversys;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneCallStateManager {
	/**
	 * Shared with PhoneCallStateListener: 0 for idle, 1 for off-hook, -1 for ringing.
	 */
	int callState = TelephonyManager.CALL_STATE_IDLE;
	private boolean recording = false;
	private boolean playing = false;
	private TelephonyManager telephonyManager;
	private PhoneStateListener phoneStateListener = new PhoneCallStateListener(this);
	private CallStateListener callStateListener = null;
	public PhoneCallStateManager(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		recording = false;
		playing = false;
	}
	void notifyCallState(int oldState, int newState) {
		// A repeated state, such as two idle callbacks in a row, is dropped, so the listener sees
		// only transitions.
		if (oldState != newState) {
			if (callStateListener != null)
				callStateListener.onCallState(newState);
		}
	}
	public void reset() {
		recording = false;
		playing = false;
	}
	public void setCallStateListener(CallStateListener listener) {
		this.callStateListener = listener;
	}
	/**
	 * ORs into the stored flags, so a flag once true stays true until reset. saveState(true,
	 * false) followed by saveState(false, true) leaves both true.
	 */
	public void saveState(boolean recording, boolean playing) {
		this.recording |= recording;
		this.playing |= playing;
	}
	public boolean wasRecording() {
		return recording;
	}
	public boolean wasPlaying() {
		return playing;
	}
}
