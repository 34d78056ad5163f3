/*
 * Relays hardware media-button key events to the app's own broadcast. onReceive pulls the KeyEvent
 * from the incoming intent and packs it into a two-element int array, with the key code at index 0
 * and the action at index 1. sendKeyBroadcast then sends that array under
 * BlueToothReceiverManager's action string, guarded by its permission, where the manager's
 * onReceive unpacks it.
 */
package maven.recorder.receiversys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

public class BlueToothReceiver extends BroadcastReceiver {
	private final String logTag = "BlueToothReceiver";
	private void sendKeyBroadcast(Context context,int[] intentValues) {
		Intent intent = new Intent(BlueToothReceiverManager.ACTION_MEDIA_EVENT);
		intent.putExtra(BlueToothReceiverManager.EXTRA_MEDIA_MSG, intentValues);
		// The permission argument limits delivery to receivers holding the app's MEDIA_EVENT
		// permission, which the manager's own registration requires.
		context.sendBroadcast(intent, BlueToothReceiverManager.mediaEventPermission(context));
		Log.i(logTag, logTag + ":sendBroadCastMSG action:" + BlueToothReceiverManager.ACTION_MEDIA_EVENT
				+ ",msg:" + BlueToothReceiverManager.EXTRA_MEDIA_MSG);
		Log.i(logTag, logTag + ":sendBroadCastMSG [INDEX_CODE]:"
				+ intentValues[0] + ",[INDEX_ACTION]:"
				+ intentValues[1]);
	}
	public BlueToothReceiver() {
		Log.i(logTag, logTag + ":Create() 1");
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(logTag, logTag + ":onReceive()");
		// 这里得到电话音频接听键信息
		KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		// An intent without a key event carries nothing to relay, so the method returns before
		// touching the array.
		if (event == null) {
			return;
		}
		int values[] = new int[2];
		values[0] = event.getKeyCode();
		values[1] = event.getAction();
		Log.i(logTag, logTag + ":onReceive keyCode:" + values[0]
				+ ", action:" + values[1]);
		// Only ACTION_DOWN, ACTION_UP and ACTION_MULTIPLE are relayed. Any other action value is
		// logged and then dropped.
		switch (values[1]) {
		case KeyEvent.ACTION_DOWN:
			sendKeyBroadcast(context,values);
			break;
		case KeyEvent.ACTION_UP:
			sendKeyBroadcast(context,values);
			break;
		case KeyEvent.ACTION_MULTIPLE:
			sendKeyBroadcast(context,values);
			break;
		}
		// abortBroadcast is only legal on ordered broadcasts. clearAbortBroadcast resets the flag
		// it just set, so the ordered broadcast still goes on to later receivers.
		if (isOrderedBroadcast()) {
			abortBroadcast();
			clearAbortBroadcast();
		}
	}
}
