/*
 * Owns an ExitActivityReceiver and registers it for the "maven.recorder.receiver.exit" action as
 * soon as it is constructed. Sending that action finishes the Activity given as context. The owner
 * must call unregister once before the context goes away.
 */
package maven.recorder.receiversys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public class ExitApplicationReceiver {
	private final String logTag = "ExitApplicationReceiver";
	Context context = null;

	public ExitApplicationReceiver(Context context) {
		this.context = context;
		registerExitReceiver(context);
	}

	/**
	 * Field initializers run before the constructor body, so exitReceiver is already set when the
	 * constructor calls registerExitReceiver.
	 */
	private BroadcastReceiver exitReceiver = new ExitActivityReceiver(this);

	private void registerExitReceiver(Context context) {
		IntentFilter filter = new IntentFilter("maven.recorder.receiver.exit");
		context.registerReceiver(exitReceiver, filter);
	}

	public void unregister() {
		// No guard here: a second call throws IllegalArgumentException, because the receiver is no
		// longer registered.
		this.context.unregisterReceiver(exitReceiver);
	}
}
