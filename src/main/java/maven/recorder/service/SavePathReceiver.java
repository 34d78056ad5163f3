/*
 * Replaces the static save path shared with the service by the save_path extra of a received
 * broadcast, keeping the previous path when the extra is absent.
 */
package maven.recorder.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SavePathReceiver extends BroadcastReceiver {
    MavenService service;

    SavePathReceiver(MavenService mavenService) {
        this.service = mavenService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The old value is kept first because the field is overwritten before the null check.
        String path = MavenService.savePath;
        MavenService.savePath = intent.getStringExtra("save_path");
        if (MavenService.savePath == null) {
        	MavenService.savePath = path;
        }
    }
}
