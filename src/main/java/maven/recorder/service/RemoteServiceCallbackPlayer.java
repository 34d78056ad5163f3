package maven.recorder.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Playback listener. Position uses code 1 and range uses code 2, both one-way.
 */
public interface RemoteServiceCallbackPlayer extends IInterface {
    void onPlaybackPosition(int position) throws RemoteException;

    void onPlaybackRange(long minValue, long maxValue) throws RemoteException;
}
