/*
 * Registers for media-button input and forwards key actions to one MediaButtonListener while play
 * control is enabled. The constructor registers this object for system ACTION_MEDIA_BUTTON at top
 * priority and for the app's permission-guarded ACTION_MEDIA_EVENT. It also registers
 * BlueToothReceiver with AudioManager, so button presses arrive either directly as a KeyEvent or
 * relayed as an int array from BlueToothReceiver. Both paths end in dispatchState. unregister
 * undoes all three registrations once.
 */
package maven.recorder.receiversys;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;

import maven.recorder.service.MavenService;

public class BlueToothReceiverManager extends BroadcastReceiver {
	/**
	 * Built from MavenService's package name, so it evaluates to
	 * "maven.recorder.service.MyBlueToothReceiverACTION". BlueToothReceiver sends with this same
	 * constant, so sender and filter always match.
	 */
	public final static String ACTION_MEDIA_EVENT = MavenService.class.getPackage().getName()
			+ ".MyBlueToothReceiverACTION";
	public final static String EXTRA_MEDIA_MSG = MavenService.class.getPackage().getName()
			+ ".MyBlueToothReceiverMSG";
	/**
	 * The app's own signature permission (see the manifest): only senders that hold it reach the
	 * ACTION_MEDIA_EVENT filter, so other apps cannot inject playback controls.
	 */
	public static String mediaEventPermission(Context context) {
		return context.getPackageName() + ".permission.MEDIA_EVENT";
	}
	private final String logTag = "BlueToothReceiverManager";
	private boolean canPlayControl = false;
	/**
	 * Takes the action first and the key code second. It forwards only when a listener is set and
	 * canPlayControl is true, and otherwise only logs.
	 */
	private void dispatchState(int action, int keyCode) {
		Log.i(logTag, "BlueToothManager:sendNowBlueToothManagerState action:" + action + ", event:"
				+ keyCode + ",nowCanPlayControlActivity:" + canPlayControl);
		if (listener != null && canPlayControl) {
			listener.onMediaButtonEvent(action, keyCode);
		}
	}
	private int defaultStateCode = 1974;
	private int defaultStateValue = 6;
	private Context context;
	private ComponentName mediaButtonReceiver;
	/**
	 * Set to 1 by the constructor and brought back to 0 by unregister, so a second unregister call
	 * does nothing.
	 */
	private int registerCount = 0;
	private MediaButtonListener listener = null;
	public BlueToothReceiverManager(Context context) {
		this.context = context;
		// --- hack to get priority ---
		IntentFilter mediaButtonFilter = new IntentFilter();
		mediaButtonFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
		mediaButtonFilter.setPriority(Integer.MAX_VALUE);
		// Registering the same receiver under two filters means a single unregisterReceiver(this)
		// later removes both.
		this.context.registerReceiver(this, mediaButtonFilter);
		IntentFilter mediaEventFilter = new IntentFilter();
		mediaEventFilter.addAction(ACTION_MEDIA_EVENT);
		this.context.registerReceiver(this, mediaEventFilter, mediaEventPermission(context), null);
		mediaButtonReceiver = new ComponentName(this.context, BlueToothReceiver.class);
		AudioManager am = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
		am.registerMediaButtonEventReceiver(mediaButtonReceiver);
		Log.i(logTag, "BlueToothReceiver:Create()2");
		registerCount += 1;
	}
	public void unregister() {
		// unregisterReceiver throws for a receiver that is not registered, so the counter guard
		// keeps repeat calls harmless.
		if (registerCount > 0) {
			this.context.unregisterReceiver(this);
			final AudioManager am = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			am.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
			registerCount -= 1;
		}
	}
	public void setListener(MediaButtonListener listener) {
		this.listener = listener;
	}
	public void setCanPlayControl(boolean act) {
		this.canPlayControl = act;
		Log.i(logTag, "BlueToothReceiver:setNowActivity act:" + act);
	}
	public boolean getCanPlayControl() {
		return canPlayControl;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			Log.d(logTag, "MediaButton onReceive() intent is null");
			return;
		}
		final String intentPackageName = context.getPackageName();
		final String ownPackageName = this.context.getPackageName();
		// Compares the delivering context's package with the one captured at construction.
		// Broadcasts whose packages differ are logged and ignored.
		if (intentPackageName.equals(ownPackageName)) {
			Log.i(logTag, "MediaButton onReceive packageName(o):" + context.getPackageName());
			Log.i(logTag, logTag + ":onReceive action:" + intent.getAction());
			String intentAction = intent.getAction();
			if (intentAction.equals(BlueToothReceiverManager.ACTION_MEDIA_EVENT)
					|| intentAction.equals(Intent.ACTION_MEDIA_BUTTON)) {
				final int[] intentValues = intent
						.getIntArrayExtra(BlueToothReceiverManager.EXTRA_MEDIA_MSG);
				// The relayed array stores the key code at index 0 and the action at index 1.
				// dispatchState takes them in reverse order, so a press of code 85 going down
				// arrives as {85, 0} and is dispatched as (0, 85).
				if (intentValues != null) {
					// An array of any other length is ignored, and the KeyEvent fallback is not
					// tried in that case.
					if (intentValues.length == 2) {
						Log.i(logTag, logTag + " intentValeus[INDEX_ACTION]:"
								+ intentValues[1]
								+ ",intentValues[INDEX_CODE]:"
								+ intentValues[0]);
						dispatchState(intentValues[1],
								intentValues[0]);
					}
				} else {
					// A direct system ACTION_MEDIA_BUTTON carries no int array, so the key event
					// extra is read instead.
					KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
					if (event != null) {
						dispatchState(event.getAction(), event.getKeyCode());
					}
				}
			}
		} else {
			Log.i(logTag, "MediaButton onReceive packageName(x):" + context.getPackageName());
			return;
		}
	}
}
