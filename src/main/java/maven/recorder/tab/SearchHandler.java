/*
 * Runs the held-button search loop for PlayControlFragment: each handled message skips once and
 * then posts itself again to the same fragment's searchHandler.
 */
package maven.recorder.tab;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

/**
 * Repeats the search every 100 ms while its button is held. Message 0 searches forward and
 * message 1 backward.
 */
class SearchHandler extends Handler
{
	final PlayControlFragment fragment;
	
	SearchHandler(PlayControlFragment frg){
		fragment = frg;
	}

@Override
public void handleMessage(Message msg) {
	int what = msg.what;
	
	// Without a service the message is dropped, and the loop ends.
	if(PlayControlFragment.playerService!=null){
		switch(what){
		
		case 0:
			if (fragment.searchingForward) {
					try {
						PlayControlFragment.playerService.skipToNext();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				// Re-posts only while the flag is set, so clearing it ends the loop at the next
				// message.
				fragment.searchHandler.sendEmptyMessageDelayed(0, 100);
			}
			
			break;

		case 1:
			if (fragment.searchingBackward) {
				try {
					PlayControlFragment.playerService.skipToPrevious();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				fragment.searchHandler.sendEmptyMessageDelayed(1, 100);
			}
			
			break;
		}
	}
}
}
