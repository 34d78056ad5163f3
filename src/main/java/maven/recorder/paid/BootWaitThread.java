/*
 * Polls the activity's isMediaReady every 800 ms until it returns true, then broadcasts the
 * boot-completed action once and dismisses the loading dialog. An interrupt is only printed, and
 * the loop goes on.
 */
package maven.recorder.paid;

import android.content.Intent;

class BootWaitThread extends Thread {
	final RecorderMainActivity activity;
	
	BootWaitThread(RecorderMainActivity activity) {
		this.activity = activity;
	}
	
	@Override public void run() {
		while(!activity.systemReady) {
			try {
				sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			activity.systemReady = activity.isMediaReady();
			
			if(activity.systemReady) {
				activity.sendBroadcast(new Intent("maven.recorder.main.BOOT_COMPLETED"));
				activity.loadingDialog.dismiss();
			}
		}
	}
}
