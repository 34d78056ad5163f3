/*
 * Finishes the Activity held by an ExitApplicationReceiver when any broadcast reaches it.
 * ExitApplicationReceiver registers it for its exit action.
 */
package maven.recorder.receiversys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import maven.recorder.util.RecorderLog;

class ExitActivityReceiver extends BroadcastReceiver {
	final ExitApplicationReceiver holder;
	ExitActivityReceiver(ExitApplicationReceiver holder) {
		this.holder = holder;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		((Activity) holder.context).finish();
		RecorderLog.info(((Activity) holder.context).getClass().getSimpleName() + " finish()");
		Log.i("TTTT", ((Activity) holder.context).getClass().getSimpleName() + " finish()");
	}
};
