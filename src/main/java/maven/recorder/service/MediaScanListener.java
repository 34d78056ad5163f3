package maven.recorder.service;

import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * After the media scanner indexes a recording, writes the service's currentDuration into the
 * MediaStore row whose DATA column equals the scanned path, then broadcasts RECORD_FINISHED.
 * onMediaScannerConnected does nothing.
 */
class MediaScanListener implements MediaScannerConnection.MediaScannerConnectionClient {
	MavenService service;
	
	MediaScanListener(MavenService mavenService) {
		this.service=mavenService;
    }
	
    public void onMediaScannerConnected() {

    }

    public void onScanCompleted(String path, Uri uri) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DURATION, service.currentDuration);

        // The row is matched by file path, passed as a selection argument, not by the uri the
        // scanner returned.
        String where = MediaStore.Audio.Media.DATA + "=?";
        service.contentResolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                values, where, new String[]{path});

        // The broadcast goes out only after the update call returns.
        Intent intent = new Intent("maven.recorder.service.RECORD_FINISHED");
        service.sendBroadcast(intent);
    }
}
