package maven.recorder.tab;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

/**
 * Polls the service every 100 ms. Message 0 polls position and message 1 polls level.
 */
class ProgressHandler extends Handler
{
	final PlayControlFragment fragment;
	
	ProgressHandler(PlayControlFragment frg){
		fragment = frg;
	}

@Override
public void handleMessage(Message msg) {
	int what = msg.what;
	
	if(PlayControlFragment.playerService!=null){
		switch(what){
		
		case 0:
			// The loop reschedules itself only while its flag is set. Clearing the flag, or losing
			// the service, stops it after the pending message.
			if (fragment.pollingPosition) {
					try {
						PlayControlFragment.playerService.skipToNext();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				fragment.progressHandler.sendEmptyMessageDelayed(0, 100);
			}
			
			break;

		case 1:
			if (fragment.pollingLevel) {
				try {
					PlayControlFragment.playerService.skipToPrevious();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				fragment.progressHandler.sendEmptyMessageDelayed(1, 100);
			}
			
			break;
		}
	}
}
}
