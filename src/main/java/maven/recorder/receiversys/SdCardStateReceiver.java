/*
 * Maps storage broadcasts onto SdCardStateManager.mounted and reports each change through
 * updateState, passing the old and new values.
 */
package maven.recorder.receiversys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class SdCardStateReceiver extends BroadcastReceiver {
	final SdCardStateManager holder;
	SdCardStateReceiver(SdCardStateManager holder) {
		this.holder = holder;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean oldMounted = holder.mounted;
		String action = intent.getAction();
		// A writable mount changes nothing here. Storage counts as mounted only once
		// ACTION_MEDIA_SCANNER_FINISHED arrives, while a read-only mount counts as unmounted.
		if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
			boolean rd_only = intent.getBooleanExtra("read-only", false);
			if (rd_only == true) {
				holder.mounted = false;
				holder.updateState(oldMounted, false);
			}
		} else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
			holder.mounted = true;
			holder.updateState(oldMounted, true);
		} else if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
			holder.mounted = false;
			holder.updateState(oldMounted, false);
		} else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
			holder.mounted = false;
			holder.updateState(oldMounted, false);
		}
		// Logs the values before and after. An unmatched action logs the same value twice.
		Log.i("SDcardStateReceiver", "onReceive! " + action + ", before:" + oldMounted + ", after:"
				+ holder.mounted);
	}
};
