package maven.recorder.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Playback listener. State uses code 1 and progress uses code 2, both one-way.
 */
public interface RemoteServiceCallbackPlayer extends IInterface {
    void onPlayStateChanged(int state) throws RemoteException;

    void onPlaybackProgress(long positionMs, long durationMs) throws RemoteException;
}
