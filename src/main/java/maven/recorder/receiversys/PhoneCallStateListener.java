/*
 * Turns telephony call-state changes into the codes kept in PhoneCallStateManager.callState. It
 * writes the new code into the holder and then asks the holder to notify, passing the old and new
 * codes.
 */
package maven.recorder.receiversys;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

class PhoneCallStateListener extends PhoneStateListener {
	final PhoneCallStateManager holder;
	PhoneCallStateListener(PhoneCallStateManager holder) {
		this.holder = holder;
	}
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		// Read before the switch overwrites callState, so notifyCallState can compare old and new.
		// For example, ringing (-1) then answering gives old -1 and new 1.
		int oldCallState = holder.callState;
		switch (state) {
		case TelephonyManager.CALL_STATE_OFFHOOK:
			Log.i("TTTT","CALL_STATE_OFFHOOK");
			holder.callState = 1;// 呼叫状态码设为呼出为1
			holder.notifyCallState(oldCallState,holder.callState);
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			Log.i("TTTT","CALL_STATE_RINGING");
			holder.callState = -1;// 呼叫状态码设为呼入为-1
			holder.notifyCallState(oldCallState,holder.callState);
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			Log.i("TTTT","CALL_STATE_IDLE");
			holder.callState = TelephonyManager.CALL_STATE_IDLE;// 呼叫状态码恢复结束默认0
			holder.notifyCallState(oldCallState,holder.callState);
			break;
		// Unknown states leave callState unchanged and send no notification.
		default:
			break;
		}
	}
};
