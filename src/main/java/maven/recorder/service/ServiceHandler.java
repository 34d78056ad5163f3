/*
 * Turns handler messages into recorder event 102, passing arg1 through as the payload for the
 * values 0, 2, 3 and 4; any other arg1, including -1, is dropped.
 */
package maven.recorder.service;

import android.os.Handler;
import android.os.Message;

class ServiceHandler extends Handler {
	MavenService service;
	
	ServiceHandler(MavenService mavenService) {
		this.service=mavenService;
    }
	
	@SuppressWarnings("HandlerLeak")
    public void handleMessage(Message msg) {
		// The switch reads arg1, not msg.what.
		switch (msg.arg1) {
			case 0:
				service.broadcastRecorderEvent(102, new long[]{0});
				return;
			case 2:
				service.broadcastRecorderEvent(102, new long[]{2});
				return;
			case 3:
				service.broadcastRecorderEvent(102, new long[]{3});
				return;
			case 4:
				service.broadcastRecorderEvent(102, new long[]{4});
				return;
			case -1:
			default:
		}
    }
}
