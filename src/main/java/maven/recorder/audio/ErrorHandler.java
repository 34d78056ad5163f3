/*
 * Shows a long toast with the encoder error code that EncodeRunnable sends as the message what.
 */
package maven.recorder.audio;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ErrorHandler extends Handler {

	final AudioRecCore owner;

	ErrorHandler(AudioRecCore owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		Toast.makeText(this.owner.context, "Encode Error \nretWrite:" + msg.what, Toast.LENGTH_LONG).show();
	}
}
