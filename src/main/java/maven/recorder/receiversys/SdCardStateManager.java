package maven.recorder.receiversys;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

/**
 * Tracks whether external storage is ready, through SdCardStateReceiver, and reports each state
 * update to the listener.
 */
public class SdCardStateManager {
	/**
	 * Package-private so SdCardStateReceiver can write it. Starts from the current storage state.
	 */
	boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	private Context context;
	private SdCardStateReceiver receiver = new SdCardStateReceiver(this);
	private boolean registered = false;
	private BooleanStateListener listener = null;
	public SdCardStateManager(Context context) {
		this.context = context;
		register();
	}
	void updateState(boolean oldState, boolean newState) {
		if (listener != null)
			listener.onBooleanChanged(newState);
	}
	public void setListener(BooleanStateListener listener) {
		this.listener = listener;
	}
	public boolean isReady() {
		return mounted;
	}
	/**
	 * Registers the storage receiver unless it already is, and answers whether storage is ready.
	 */
	public boolean register() {
		if (!registered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
			filter.addAction(Intent.ACTION_MEDIA_EJECT);
			filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			filter.addDataScheme("file");
			context.registerReceiver(receiver, filter);
			registered = true;
		}
		return mounted;
	}
	public void release() {
		if (registered) {
			context.unregisterReceiver(receiver);
			registered = false;
		}
	}
}
