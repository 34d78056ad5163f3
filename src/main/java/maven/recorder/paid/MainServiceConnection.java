/*
 * Links the activity to the bound service. On connect it stores the raw binder and its
 * IMavenService wrapper in the activity's static fields, broadcasts the service-started action,
 * and marks serviceBound.
 */
package maven.recorder.paid;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import maven.recorder.service.RemoteServiceStub;

class MainServiceConnection implements ServiceConnection {

	/* Delegate Super Object */
	final RecorderMainActivity activity;
	
	MainServiceConnection(RecorderMainActivity activity) {
		this.activity = activity;
	}
	
	@Override public void onServiceConnected(ComponentName name, IBinder binder) {
		RecorderMainActivity.serviceBinder = binder;
		RecorderMainActivity.service = RemoteServiceStub.asInterface(binder);

		Log.d("aaa", "엠 콘");
		activity.sendBroadcast(new Intent("maven.recorder.main.SERVICE_STARTED"));
		RecorderMainActivity.serviceBound = true;
	}
	
	/**
	 * On disconnect, unbindMainService unbinds and clears both static references if a service
	 * object is held.
	 */
	@Override public void onServiceDisconnected(ComponentName name) {
		activity.unbindMainService();
	}
}
