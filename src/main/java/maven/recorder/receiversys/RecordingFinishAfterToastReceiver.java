/*
 * Shows a short toast naming the last recorded file when a broadcast's "state" extra equals 4.
 * Other states are ignored.
 */
package maven.recorder.receiversys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import maven.recorder.paid.R;

public class RecordingFinishAfterToastReceiver extends BroadcastReceiver {
	/**
	 * Toast Messages
	 */
	private Toast toast;
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getExtras().getInt("state") == 4) {
			String toastMessage = context.getString(R.string.toast_notify_save_file,
					intent.getExtras().getString("lastRecordedFileTitle"));
			// A message that is exactly "null" is not shown.
			if (toastMessage == null || toastMessage.equals("null"))
				return;
			// Reusing the toast held by this instance means later messages replace the text
			// instead of building another Toast.
			if (toast == null) {
				toast = Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT);
			} else {
				toast.setText(toastMessage);
			}
			toast.show();
		}
	}
}
