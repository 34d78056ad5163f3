/*
 * Media scanner client for the list fragment: when the scan of the path held in lastFilePath
 * completes, it signals the fragment's helper handler with message 0; other paths are ignored.
 */
package maven.recorder.tab;

import android.media.MediaScannerConnection;
import android.net.Uri;

class MediaScanListener implements MediaScannerConnection.MediaScannerConnectionClient {
    final SoundListFragment fragment;

    MediaScanListener(SoundListFragment soundListFragment) {
        this.fragment = soundListFragment;
    }

    @Override
    public void onMediaScannerConnected() {
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        if (path.equals(this.fragment.lastFilePath)) {
            // Sending through the handler moves the follow-up onto that handler's thread instead
            // of the scanner callback thread.
            this.fragment.helper.sendEmptyMessage(0);
        }
    }
}
